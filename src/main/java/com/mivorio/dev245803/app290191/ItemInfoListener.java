package com.mivorio.dev245803.app290191;

final class ItemInfoListener implements ItemInfoCallback 
{

	ItemInfoListener(Radio40247 radio, AudioItem aobj) 
	{
		this.radio = radio;
		item = aobj;
	}

	public final void onItemInfo(ItemInfo iteminfo)
	{
		// Dialog 3 is dropped first, then the fields are reset, so no stale values show in dialog
		// 2.
		radio.removeDialog(3);
		Radio40247.clearTrackInfoItem(radio);
		radio.infoTitle = item.getTitle();
		
		// A null info leaves artist, album and year empty, and only title and description are
		// shown.
		if(iteminfo != null)
		{
			radio.infoArtist = iteminfo.getArtist();
			radio.infoAlbum = iteminfo.getAlbum();
			radio.infoYear = iteminfo.getYear();		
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
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio40247 radio;
}
