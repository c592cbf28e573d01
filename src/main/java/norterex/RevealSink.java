/*
 * A callback that takes a non-null Revelation value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RevealSink {
    void accept(@NotNull final Revelation value);
}
