/*
 * Serves SWT StyledTextContent from a TextDocument model. Reads and replaceTextRange are forwarded
 * to the model, and the model's beforeChange and afterChange callbacks are turned into
 * textChanging and textChanged events for the registered SWT listeners. install swaps a widget's
 * content for a VerifyingTextContent that pairs this content with the widget's original content,
 * so each read can be cross-checked. The updating flag ties setText to the change callbacks: while
 * the model's text is being replaced wholesale, per-change events are suppressed and listeners get
 * one textSet afterwards.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.jetbrains.annotations.NotNull;

public final class ModelBackedTextContent implements DocumentChangeListener, DelimitedTextContent
{
    public static void install(final QStyledText view)
    {
        final StyledTextContent original = view.getContent();
        final ModelBackedTextContent textContent = new ModelBackedTextContent();
        // The delimiter is copied from the widget's original content so that the primary and the
        // shadow report the same delimiter.
        textContent.setLineDelimiter(original.getLineDelimiter());
        view.setContent(new VerifyingTextContent(textContent, original));
    }

    /**
     * Listeners are notified in the order they were added; with an initial capacity of one, a
     * single listener needs no regrowth.
     */
    private final List listeners = new ArrayList(1);

    private TextDocument model;

    private String lineDelimiter = "\n";


    /**
     * True only during setText, so that the change callbacks the model raises meanwhile emit
     * nothing.
     */
    private boolean updating;

    public ModelBackedTextContent()
    {
        // Always starts with an empty GapBufferDocument model, so model is never null.
        this.setModel(new GapBufferDocument());
    }

    @Override
    public void addTextChangeListener(final TextChangeListener listener)
    {
        this.listeners.add(listener);
    }

    @Override
    public void removeTextChangeListener(final TextChangeListener listener)
    {
        this.listeners.remove(listener);
    }

    @Override
    public String getLineDelimiter()
    {
        return this.lineDelimiter;
    }

    @Override
    public int getCharCount()
    {
        return this.model.length();
    }

    @Override
    public String getLine(final int lineIndex)
    {
        final Span line = this.model.getLineSpan(lineIndex);
        // The model gives the line's span, and the text is read from its start for its length.
        return this.model.getText(line.start(), line.length());
    }

    @Override
    public int getLineAtOffset(final int offset)
    {
        return this.model.getLineOfOffset(offset);
    }

    @Override
    public int getLineCount()
    {
        return this.model.getLineCount();
    }

    @Override
    public int getOffsetAtLine(final int lineIndex)
    {
        return this.model.getLineStart(lineIndex);
    }

    @Override
    public String getTextRange(final int start,
                               final int length)
    {
        return this.model.getText(start, length);
    }

    @Override
    public void replaceTextRange(final int start,
                                 final int replaceLength,
                                 final String text)
    {
        // Fires no events directly; any events come from the model calling beforeChange and
        // afterChange on this listener.
        this.model.replace(start, replaceLength, text);
    }

    @Override
    public void setText(final String text)
    {
        this.updating = true;
        try
        {
            this.model.setText(text);
        }
        finally
        {
            // Reset in finally so that a failing setText does not leave every later change event
            // suppressed. If the model throws, no textSet is sent.
            this.updating = false;
        }

        // One textSet replaces the per-change notifications that were suppressed above.
        final TextChangedEvent event = new TextChangedEvent(this);
        for (final Iterator iterator = this.listeners.iterator(); iterator.hasNext(); )
        {
            final TextChangeListener listener = (TextChangeListener) iterator.next();
            listener.textSet(event);
        }
    }

    @Override
    public void beforeChange(@NotNull final ChangeEvent event)
    {
        if (this.updating)
        {
            return;
        }

        final TextChangingEvent finalEvent = new TextChangingEvent(this);
        finalEvent.start = event.offset;
        // event.replacedLength is passed as replaceCharCount, so it must be a length,
        // not an offset.
        finalEvent.replaceCharCount = event.replacedLength;
        // Counted before the model applies the change, while the replaced text is still present to
        // be examined.
        finalEvent.replaceLineCount = this.model.countLineBreaksIn(event.offset, event.replacedLength);
        finalEvent.newText = event.text;
        // Null text counts as an insertion of zero characters and zero line breaks, and the model
        // is not consulted.
        finalEvent.newCharCount = event.text != null ? event.text.length() : 0;
        finalEvent.newLineCount = event.text != null ? this.model.countLineBreaks(event.text) : 0;

        for (final Iterator iterator = this.listeners.iterator(); iterator.hasNext(); )
        {
            final TextChangeListener listener = (TextChangeListener) iterator.next();
            listener.textChanging(finalEvent);
        }
    }

    @Override
    public void afterChange(@NotNull final ChangeEvent event)
    {
        if (this.updating)
        {
            return;
        }

        // TextChangedEvent carries no details, so only the source is set. Listeners rely on the
        // textChanging event sent earlier for the ranges.
        final TextChangedEvent finalEvent = new TextChangedEvent(this);
        for (final Iterator iterator = this.listeners.iterator(); iterator.hasNext(); )
        {
            final TextChangeListener listener = (TextChangeListener) iterator.next();
            listener.textChanged(finalEvent);
        }
    }

    @Override
    public void setLineDelimiter(@NotNull final String lineDelimiter)
    {
        this.lineDelimiter = lineDelimiter;
    }

    /**
     * Detaches from the old model before attaching to the new one, so only the current model
     * drives events. On the constructor's first call there is no old model to detach.
     */
    public void setModel(@NotNull final TextDocument model)
    {
        if (this.model != null)
        {
            this.model.removeListener(this);
        }
        this.model = model;
        this.model.addListener(this);
    }
}
