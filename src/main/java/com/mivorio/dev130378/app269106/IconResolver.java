package com.mivorio.dev130378.app269106;

import android.content.Context;

/**
 * Tells whether the app ships a drawable of a given name (the screens ask for "button_grid").
 */
public class IconResolver {

	public boolean resolve(final Context context, final String name) {
		// getIdentifier returns 0 when this package has no drawable of that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
	}
}
