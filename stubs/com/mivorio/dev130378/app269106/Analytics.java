// Stand-in for the analytics service the app reports to: it cannot be had here, so no tracker is
// ever created and nothing is reported.
package com.mivorio.dev130378.app269106;

final class Analytics {

	private Analytics() {
	}

	static Object getTracker() {
		return null;
	}
}
