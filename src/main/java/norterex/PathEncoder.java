/*
 * Contract for turning repository paths into bytes and back; DEFAULT is the plain default-charset
 * passthrough.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PathEncoder {

    public static final PathEncoder DEFAULT = new PassthroughPathEncoder();

    @NotNull byte[] encode(@NotNull String path) throws GitException;

    @NotNull String decode(@NotNull byte[] path);

    String normalize(String path) throws GitException;

}
