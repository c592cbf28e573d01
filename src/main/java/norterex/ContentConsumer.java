/*
 * Callback that receives content as a stream with its byte count and returns any result.
 */
package norterex;

import java.io.InputStream;

public interface ContentConsumer {
  Object consume(InputStream stream, long size);
}
