/*
 * Seeks audioService only for user drags and only when canSeek() allows, but updates the position
 * text either way; progress set from code arrives with fromUser false and so never seeks.
 */
package com.mivorio.dev130378.app269106;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio61564 audio;

	SeekBarListener(Audio61564 audio) {
		this.audio = audio;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser && this.audio.audioService != null) {
			if(this.audio.canSeek()) {
				this.audio.audioService.seekTo(progress);
			}

			this.audio.setPositionText(Audio61564.access$3000(progress));
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
