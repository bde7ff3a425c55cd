// Stand-in for the MobileCore interstitial adapter: it shows nothing.
package com.mivorio.dev245803.app290191;

final class MobileCoreAdapter {
}
