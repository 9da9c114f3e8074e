package com.mivorio.dev130378.app269106;

//Referenced classes of package com.mivorio.dev130378.app269106:
//			Radio32245
final class ProgressUpdateTask implements Runnable
{
	final Radio32245 radio;

	ProgressUpdateTask(final Radio32245 radio)
	{
		this.radio = radio;
	}

	/**
	 * Reschedules itself every 1000 ms only while playing; a pause or stop ends the loop until it
	 * is posted again.
	 */
	@Override
	public final void run()
	{
		if(radio.audioService != null) {
			if(radio.seekBar != null)
			{
				int i = radio.audioService.getPosition();
				// Position -1 means unknown and is shown as "0:00".
				if(i != -1) {
					radio.seekBar.setProgress(i);
					radio.setTimeText(TimeFormat.format(i));
				} else {
					radio.seekBar.setProgress(i);
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
					return;
				}
			} else
			{
				final int j = radio.audioService.getPosition();
				if(j != -1) {
					radio.setTimeText(TimeFormat.format(j));
				} else {
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying())
				{
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
					return;
				}
			}
		}
	}
}
