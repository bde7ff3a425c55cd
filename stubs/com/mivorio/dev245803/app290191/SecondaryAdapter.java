// Stand-in for the secondary ad network adapter: it shows nothing.
package com.mivorio.dev245803.app290191;

final class SecondaryAdapter {
}
