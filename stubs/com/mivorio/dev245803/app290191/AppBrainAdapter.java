// Stand-in for the AppBrain interstitial adapter: it shows nothing.
package com.mivorio.dev245803.app290191;

final class AppBrainAdapter {
}
