package com.mivorio.dev245803.app290191;

/** Determines action when selecting item with URL link in RSS */
public enum LinkAction {

    /** Show RSS content inside the app */
    SHOW_RSS_CONTENT,

    /** Show URL link inside the app */
    OPEN_LINK_IN_APP,

    /** Open URL link in the browser */
    OPEN_LINK_IN_BROWSER
}
