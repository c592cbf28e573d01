/*
 * Serves a fixed byte array as sized content: the size is the array length, and each read gives
 * the consumer a new stream over those bytes.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class ByteArrayContentSource implements SizedContentSource {

    final byte[] bytes;

    ByteArrayContentSource(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public long getSize() {
        return bytes.length;
    }

    @Override
    public Object read(StreamConsumer3 consumer) throws IOException {
        return consumer.consume(new ByteArrayInputStream(bytes));
    }
}
