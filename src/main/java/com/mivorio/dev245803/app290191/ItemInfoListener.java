package com.mivorio.dev245803.app290191;

final class ItemInfoListener implements ItemInfoCallback 
{

	ItemInfoListener(Radio40247 radio, AudioItem item) 
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onItemInfo(ItemInfo itemInfo)
	{
		// The progress dialog is dropped first, then the fields are reset, so no stale values show
		// in the track info dialog.
		radio.removeDialog(Radio40247.TRACK_INFO_PROGRESS_DIALOG);
		Radio40247.clearTrackInfoItem(radio);
		radio.infoTitle = item.getTitle();
		
		// A null info leaves artist, album and year empty, and only title and description are
		// shown.
		if(itemInfo != null)
		{
			radio.infoArtist = itemInfo.getArtist();
			radio.infoAlbum = itemInfo.getAlbum();
			radio.infoYear = itemInfo.getYear();		
		} else
		{
			radio.infoArtist = "";
			radio.infoAlbum = "";
			radio.infoYear = "";
		}
		
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDescription();
		Radio40247.clearTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		Radio40247.clearTrackInfoTask(radio);
		radio.showDialog(Radio40247.TRACK_INFO_DIALOG);
	}

	final AudioItem item;
	final Radio40247 radio;
}
