// Stand-in for the Millennial Media ad network adapter: like EmptyAdNetwork, it shows nothing.
package com.mivorio.dev245803.app290191;

final class MillennialAdapter extends EmptyAdNetwork {
}
