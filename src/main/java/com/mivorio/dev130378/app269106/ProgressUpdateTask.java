/*
 * Shows the audio service's position and, while the service is still playing, reposts
 * positionUpdater one second later, so updates stop once playback does. With a seek bar, both the
 * bar and the time text move; otherwise only the text changes, reposted through currentTimeView. A
 * position of -1 shows as 0:00, and no service means no update.
 */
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

	@Override
	public final void run()
	{
		if(radio.audioService != null) {
			if(radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();
				if(position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormat.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
					return;
				}
			} else
			{
				final int position = radio.audioService.getPosition();
				if(position != -1) {
					radio.setTimeText(TimeFormat.format(position));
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
