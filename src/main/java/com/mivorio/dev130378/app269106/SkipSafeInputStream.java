/*
 * Wraps a stream so that skip keeps going until the requested count is passed, returning less only
 * when the stream ends.
 */
package com.mivorio.dev130378.app269106;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipSafeInputStream extends FilterInputStream {
    public SkipSafeInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public final long skip(long count) throws IOException {
        long skipped = 0;
        while (true) {
            // A count of 0 or less returns 0 at once. Example: a request for 10 where the inner
            // skip gives 4 and then 0 covers the other 6 bytes one read at a time.
            if (skipped >= count) {
                break;
            }
            long skip = this.in.skip(count - skipped);
            if (skip != 0) {
                skipped += skip;
            } else if (read() >= 0) {
                // the stream skipped nothing, so advance by reading one byte
                skipped++;
            } else {
                return skipped;
            }
        }
        return skipped;
    }
}
