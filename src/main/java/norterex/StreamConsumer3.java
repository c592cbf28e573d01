/*
 * Callback that reads an input stream and returns a result.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

public interface StreamConsumer3<T> {

    T consume(InputStream in) throws IOException;

}
