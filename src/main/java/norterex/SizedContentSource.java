/*
 * Content that reports its byte size and hands a stream to a consumer.
 */
package norterex;

import java.io.IOException;

interface SizedContentSource {

    long getSize() throws IOException;

    <T> T read(StreamConsumer3<T> consumer) throws IOException;
}
