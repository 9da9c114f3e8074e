package com.mivorio.dev130378.app269106;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Follows the audio cache service: once its map is loaded the cache states are brought up to date
 * (which starts queued downloads); any other change redraws the list.
 */
public class Audio61566$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Audio61566 activity;

	public Audio61566$AudioCacheServiceReceiver(Audio61566 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only LOADED starts a new cache state pass. STATUS_CHANGE, DOWNLOADED and DELETED just
		// redraw the rows.
		if ("com.mivorio.dev130378.app269106.AudioCache.broadcast.LOADED".equals(intent.getAction())) {
			activity.updateCacheIcon();
		} else {
			// The adapter may still be unset when a broadcast arrives before the playlist is
			// shown.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
