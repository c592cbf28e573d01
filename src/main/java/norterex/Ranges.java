/*
 * Builds validated Span values and places an offset relative to a Span.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class Ranges
{
    @NotNull
    public static Span newRange(final int start,
                                       final int length)
    {
        // Negative start or length is rejected. Zero is accepted for both, which gives an empty
        // span.
        if (start < 0)
        {
            throw new IllegalArgumentException();
        }

        if (length < 0)
        {
            throw new IllegalArgumentException();
        }

        final Span range = new SimpleSpan(start, length);
        return range;
    }

    /**
     * Returns -1 when the offset lies before the span, 1 when it lies past it, and 0 inside. The
     * end offset counts as inside only when inclusive is true. For a span at 10 with length 5:
     * offset 9 gives -1, 12 gives 0, 15 gives 0 if inclusive and 1 otherwise, and 16 gives 1.
     */
    public static int compareToRange(@NotNull final Span range,
                                     final int offset,
                                     final boolean inclusive)
    {
        final int delta = offset - range.start();
        if (delta < 0)
        {
            return -1;
        }

        final int length = range.length();
        if (delta > length)
        {
            return 1;
        }

        // An empty span at 10 therefore contains offset 10 only when inclusive is true.
        if ((delta < length) || inclusive)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }
}
