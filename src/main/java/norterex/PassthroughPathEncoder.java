/*
 * Converts paths with the platform default charset in both directions and returns them unchanged
 * from normalize, with no escaping.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class PassthroughPathEncoder implements PathEncoder {

    public @NotNull byte[] encode(@NotNull String path)
    {
        return path.getBytes();
    }

    public @NotNull String decode(@NotNull byte[] bytes)
    {
        return new String(bytes);
    }

    public String normalize(String path)
    {
        return path;
    }

}
