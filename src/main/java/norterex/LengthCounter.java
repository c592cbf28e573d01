/*
 * Reads a filter's output only to count its bytes, storing the total in the caller's one-element
 * array; cancel does nothing.
 */
package norterex;

import java.io.InputStream;

class LengthCounter implements CancellableStreamConsumer {

    final long[] result;
    final FilteredContentReader owner;

    LengthCounter(FilteredContentReader owner, long[] result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void consume(InputStream stream) {
        result[0] = FileUtils2.countBytes(stream);
    }
}
