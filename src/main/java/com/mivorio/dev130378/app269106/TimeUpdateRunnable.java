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
	        int i = radio.audioService.getPosition();
	        if(i != -1)
	        {
		        	radio.seekBar.setProgress(i);
		            radio.setCurrentTime(radio.formatTime(i));	
	        } else
	        {
	        	radio.seekBar.setProgress(i);
	            radio.setCurrentTime("0:00");
	        }
	
	        if(radio.audioService.isPlaying())
	        	radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
        } else {
        	radio.stopTimer();
	        int i = radio.audioService.getPosition();
	        if(i != -1)
	        {
	            radio.setCurrentTime(radio.formatTime(i));
	        } else
	        {
	            radio.setCurrentTime("0:00");
	        }
	        if(radio.audioService.isPlaying()) {
	        	radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
        	}
        }
        }
    }
}
