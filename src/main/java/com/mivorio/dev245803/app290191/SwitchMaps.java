/*
 * Lookup tables that turn enum ordinals of PlaylistStatus, PlaybackState and RepeatMode into small
 * case numbers starting at 1, for switch statements over those enums. Each entry is set in its own
 * try block. A constant missing at run time raises NoSuchFieldError, which is swallowed and leaves
 * its slot at 0, while the other entries still fill.
 */
package com.mivorio.dev245803.app290191;

final class SwitchMaps
{

    /**
     * Sized by values().length, so every ordinal has a slot; a constant not listed here maps to 0,
     * which matches no case.
     */
    static final int $SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[];
    
    static 
    {
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        // Allocated here instead of at declaration, but still before any of its entries are
        // written.
        $SwitchMap$com$mivorio$dev245803$app290191$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            // Example: if Playing had ordinal 2, slot 2 would hold 3.
            $SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
        $SwitchMap$com$mivorio$dev245803$app290191$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$mivorio$dev245803$app290191$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
    }
}
