package norterex;

import java.io.IOException;

/**
 * Parses the output of a command run over a command channel into a result.
 */
public interface ChannelCallable<T> {
    T call(DelimitedReader reader) throws IOException;
}
