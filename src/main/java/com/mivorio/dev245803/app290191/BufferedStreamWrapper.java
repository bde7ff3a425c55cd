package com.mivorio.dev245803.app290191;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffers the network stream under the parser.
 */
final class BufferedStreamWrapper extends BufferedInputStream {

    BufferedStreamWrapper(InputStream in) {
        super(in);
    }
}
