/*
 * Wraps a LineModel and remembers the last offset-to-line lookup, so repeated calls with the same
 * offset skip the delegate. Every other query passes straight through, and edits made through
 * reset or replace drop the remembered pair first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CachingWrapper implements LineModel {
    private final LineModel delegate;
    private int lastKey;
    private int lastValue;

    public CachingWrapper( @NotNull LineModel delegate ) {
        lastKey = -1;
        lastValue = -1;
        this.delegate = delegate;
    }

    @Override
    public int lineOfOffset( int offset ) {
        // The lastKey >= 0 test keeps the -1 empty marker from ever matching; e.g.
        // lineOfOffset(10) called twice reaches the delegate once.
        if( lastKey >= 0 && offset == lastKey ) return lastValue;
        int result = delegate.lineOfOffset( offset );
        lastKey = offset;
        lastValue = result;
        return result;
    }

    @Override
    public int lineStart( int line ) {
        return delegate.lineStart( line );
    }

    @Override
    @NotNull
    public Span lineSpan( int line ) {
        return delegate.lineSpan( line );
    }

    @Override
    public int lineCount() {
        return delegate.lineCount();
    }

    @Override
    public int countLineBreaksIn( int from, int to ) {
        return delegate.countLineBreaksIn( from, to );
    }

    @Override
    public int countLineBreaks( @NotNull String span ) {
        return delegate.countLineBreaks( span );
    }

    @Override
    public void reset( @NotNull String content ) {
        // Cleared before delegating so that no line found against the old content is returned
        // afterwards.
        invalidate();
        delegate.reset( content );
    }

    @Override
    public void replace( int from, int to, @NotNull String span ) {
        invalidate();
        delegate.replace( from, to, span );
    }

    private void invalidate() {
        lastValue = -1;
        lastKey = -1;
    }
}
