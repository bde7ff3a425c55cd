/*
 * Periodic task that copies the service's playback position to the seek bar and time text,
 * reposting itself every second while the service reports playing.
 */
package com.mivorio.dev245803.app290191;

final class ProgressUpdater implements Runnable
{
    final Radio40246 owner;
    
    ProgressUpdater(Radio40246 radio)
    {
        owner = radio;
    }

    @Override
    public final void run()
    {
        // With no service, nothing is updated and nothing is reposted, which ends the cycle.
        if (owner.audioService != null)
        {
            if (owner.seekBar != null)
            {
                int position = owner.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the seek bar still receives the raw -1.
                if (position != -1)
                {
                    owner.seekBar.setProgress(position);
                    Radio40246.showTimeText(owner, Radio40246.formatTime(position));
                } else
                {
                    owner.seekBar.setProgress(position);
                    Radio40246.showTimeText(owner, "0:00");
                }
                if (owner.audioService.isPlaying())
                    owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar only the time text updates, and the repost goes through
                // timeView instead.
                int position = owner.audioService.getPosition();
                if (position != -1)
                    Radio40246.showTimeText(owner, Radio40246.formatTime(position));
                else
                    Radio40246.showTimeText(owner, "0:00");
                if (owner.audioService.isPlaying())
                    owner.timeView.postDelayed(owner.progressUpdater, 1000L);
            }
        }
    }
}
