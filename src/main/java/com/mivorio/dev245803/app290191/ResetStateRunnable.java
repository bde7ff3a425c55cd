package com.mivorio.dev245803.app290191;

final class ResetStateRunnable implements Runnable {

	ResetStateRunnable(Radio40247 radio, AudioItem item) 
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run() 
	{
		// Shows the track info dialog with just the title and description, the fallback when no
		// extra info is used.
		radio.removeDialog(Radio40247.TRACK_INFO_PROGRESS_DIALOG);
		Radio40247.clearTrackInfoItem(radio);		
		Radio40247.clearTrackInfoTask(radio);	
		radio.infoTitle = item.getTitle();
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDescription();
		Radio40247.clearTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(Radio40247.TRACK_INFO_DIALOG);
	}

	final AudioItem item;
	final Radio40247 radio;
}
