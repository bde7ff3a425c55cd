/*
 * Holds three int tables, one each for PlaylistStatus, PlaybackState and RepeatMode, for use in
 * switch statements. Each table is indexed by a constant's ordinal and gives a fixed case number.
 * They are sized from values().length and filled once in the static initializer when the class
 * loads. Any slot not assigned stays 0.
 */
package com.mivorio.dev245803.app290191;

final class EnumSwitchMaps
{
	static final int $SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[];
	static final int $SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[];
	static final int $SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[];
	
	static
	{
		$SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus = new int[PlaylistStatus.values().length];
		
		// Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves its
		// slot at 0 while the other slots still fill.
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored) { }
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored) { }
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored) { }
		
		// The case numbers follow the order written here, not the ordinals: Preparing always maps
		// to 1 and Paused to 4, whatever their ordinals are.
		$SwitchMap$com$mivorio$dev245803$app290191$PlaybackState = new int[PlaybackState.values().length];
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored) { }
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored) { }
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored) { }
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError ignored) { }
		
		// RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3 at their ordinal slots.
		$SwitchMap$com$mivorio$dev245803$app290191$RepeatMode = new int[RepeatMode.values().length];
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored) { }
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored) { }
		
		try
		{
			$SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored) { }
	}	
}
