/*
 * Refreshes the playback time display from the audio service and posts itself again every second
 * while the service is playing. With a seek bar it moves the bar and updates the time text;
 * without one it updates only the text.
 */
package com.mivorio.dev130378.app269106;

final class TimeUpdateRunnable
    implements Runnable
{

    final Radio32244 radio;

    TimeUpdateRunnable(Radio32244 radio32244)
    {
        radio=radio32244;
    }

    @Override
    public final void run()
    {
        if(radio.audioService != null) { if (radio.seekBar != null) {
	        int position = radio.audioService.getPosition();
	        // A position of -1 shows 0:00, and the seek bar is still given -1.
	        if(position != -1)
	        {
		        	radio.seekBar.setProgress(position);
		            Radio32244.updateCurrentTime(radio, radio.formatTime(position));	
	        } else
	        {
	        	radio.seekBar.setProgress(position);
	            Radio32244.updateCurrentTime(radio, "0:00");
	        }
	
	        // Once playback stops, no further post is made, which ends the cycle.
	        if(radio.audioService.isPlaying())
	        	radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
        } else {
	        int position = radio.audioService.getPosition();
	        if(position != -1)
	        {
	            Radio32244.updateCurrentTime(radio, radio.formatTime(position));
	        } else
	        {
	            Radio32244.updateCurrentTime(radio, "0:00");
	        }
	        // Without a seek bar, the next run is posted through currentTimeView instead.
	        if(radio.audioService.isPlaying()) {
	        	radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
        	}
        }
        }
    }
}
