/*
 * Three panel directions; the web activity passes NONE to ActivityHooks.onCreate.
 */
package com.mivorio.dev130378.app269106;

public enum PanelDirection {
	NONE,
	DOWN,
	UP
}
