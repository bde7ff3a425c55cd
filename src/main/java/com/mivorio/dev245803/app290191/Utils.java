/*
 * Final class with no members, so it supplies no behaviour.
 */
package com.mivorio.dev245803.app290191;

public final class Utils {
}
