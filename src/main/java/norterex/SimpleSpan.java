package norterex;

/**
 * A span given by its start offset and length, as Ranges.newRange creates it.
 */
final class SimpleSpan implements Span
{
    private final int start;
    private final int length;

    SimpleSpan(final int start, final int length)
    {
        this.start = start;
        this.length = length;
    }

    @Override
    public int start()
    {
        return start;
    }

    @Override
    public int length()
    {
        return length;
    }

    @Override
    public String toString()
    {
        return start + "+" + length;
    }
}
