/*
 * Declares a mutable string buffer: length, substring, wholesale setText, and replace of the range
 * between start and end.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextBuffer
{
    public int length();

    @NotNull
    public String substring(final int start,
                            final int end);

    public void setText(@NotNull final String text);

    public void replace(final int start,
                        final int end,
                        @NotNull final String text);
}
