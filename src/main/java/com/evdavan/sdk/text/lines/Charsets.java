package com.evdavan.sdk.text.lines;

import java.nio.charset.Charset;

/**
 * The one charset the journal is written and read in: keys, lengths and values are ASCII.
 */
final class Charsets {
    /**
     * Characters outside ASCII in keys or values do not survive a round trip through the journal.
     */
    static final Charset SUPPORTED = Charset.forName("US-ASCII");

    private Charsets() {
    }
}
