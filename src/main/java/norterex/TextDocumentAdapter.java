/*
 * Exposes a TextEditorPane as a DiffDocument by forwarding each query to the pane; lines come with
 * or without their break, and the @NotNull getters turn a null from the pane into
 * IllegalStateException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextDocumentAdapter
    implements DiffDocument
{
    private final TextEditorPane delegate;

    public TextDocumentAdapter(@NotNull TextEditorPane delegate)
    {
        if(delegate == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "0"
            }));
        } else
        {
            this.delegate = delegate;
            return;
        }
    }

    /**
     * The pane's per-line object is cast to HistoryEntry, so any other type stored there throws
     * ClassCastException; null passes through.
     */
    @Override
    @Nullable
    public HistoryEntry getLineObject(int lineIndex)
    {
        return (HistoryEntry)delegate.getLineObject(lineIndex);
    }

    @Override
    public int getLineCount()
    {
        return delegate.getLineCount();
    }

    public long getModCount()
    {
        return delegate.getModCount();
    }

    /**
     * Includes the line's break, unlike getLineText; the null array argument is passed as is.
     */
    @NotNull
    public String getLine(int lineIndex)
    {
        String s = delegate.getLineWithBreak(lineIndex, (boolean[])null);
        if(s == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        } else
        {
            return s;
        }
    }

    @NotNull
    public String getLineText(int lineIndex)
    {
        String s = delegate.getLineText(lineIndex);
        if(s == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        } else
        {
            return s;
        }
    }

    /**
     * The wrapping flag is forwarded to the pane's setRadioStyle.
     */
    public void setWrapping(boolean wrapping)
    {
        delegate.setRadioStyle(wrapping);
    }

    /**
     * Builds one string per line, with breaks, through getLine, so a null line from the pane
     * throws partway through; the check after the loop cannot fire because the array was just
     * created.
     */
    @NotNull
    public String[] getAllLines()
    {
        int lineCount = delegate.getLineCount();
        String lines[] = new String[lineCount];
        for(int i = 0; i < lineCount; i++)
            lines[i] = getLine(i);

        if(lines == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        } else
        {
            return lines;
        }
    }

    /**
     * Closed means the wrapped pane is disposed.
     */
    public boolean isClosed()
    {
        return delegate.isDisposed();
    }
}
