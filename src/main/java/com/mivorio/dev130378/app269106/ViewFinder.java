package com.mivorio.dev130378.app269106;

import android.view.View;

/**
 * Looks a view up by id under a root view.
 */
final class ViewFinder {

	private ViewFinder() {
	}

	static View find(final View root, final int id) {
		// Returns null when no view under root has that id.
		return root.findViewById(id);
	}
}
