/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package com.mivorio.dev245803.app290191;

public interface Marker {}
