package com.mivorio.dev130378.app269106;

/**
 * Holds the playback view whose state and views RefreshRunnable refreshes.
 */
final class PlaybackRefresher {

	interface Target {
		void refreshState();

		void refreshViews();
	}

	/**
	 * Starts null. The view to refresh is assigned from outside this class.
	 */
	Target target;
}
