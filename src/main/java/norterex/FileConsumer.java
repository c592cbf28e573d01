package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the results of a running job one by one; flush is called once the last one is given.
 */
public interface FileConsumer {
    void consume(@NotNull Object result);

    void flush();
}
