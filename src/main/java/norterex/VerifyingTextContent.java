/*
 * Cross-checks two StyledTextContent implementations. Every read is answered by the primary, and,
 * unless a mutation is running, the shadow must give the same answer according to
 * Assertions.check. Each mutation is applied to the primary first and then the shadow. The events
 * each one fires are recorded by a temporary EventRecorder and compared in order and by field.
 * External listeners and the line delimiter go to the primary alone.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.TypedEvent;
import org.jetbrains.annotations.NotNull;

public final class VerifyingTextContent implements DelimitedTextContent
{
    private final DelimitedTextContent primary;
    private final StyledTextContent shadow;
    /**
     * True while replaceTextRange or setText runs. During that time reads skip the shadow check,
     * because listeners the primary notifies may query content while the shadow still holds the
     * old text.
     */
    private boolean verifying;

    public VerifyingTextContent(final DelimitedTextContent primary,
                                final StyledTextContent shadow)
    {
        this.primary = primary;
        this.shadow = shadow;
    }

    @Override
    public void addTextChangeListener(final TextChangeListener listener)
    {
        // The shadow never gets external listeners; its events are seen only through recordEvents.
        this.primary.addTextChangeListener(listener);
    }

    @Override
    public void removeTextChangeListener(final TextChangeListener listener)
    {
        this.primary.removeTextChangeListener(listener);
    }

    @Override
    public int getCharCount()
    {
        final int value = this.primary.getCharCount();
        if (!this.verifying)
        {
            Assertions.check(value == this.shadow.getCharCount());
        }
        return value;
    }

    @Override
    public String getLine(final int lineIndex)
    {
        final String value = this.primary.getLine(lineIndex);
        if (!this.verifying)
        {
            Assertions.check(Objects.equals(value, this.shadow.getLine(lineIndex)));
        }
        return value;
    }

    @Override
    public int getLineAtOffset(final int offset)
    {
        final int value = this.primary.getLineAtOffset(offset);
        if (!this.verifying)
        {
            Assertions.check(value == this.shadow.getLineAtOffset(offset));
        }
        return value;
    }

    @Override
    public int getLineCount()
    {
        final int value = this.primary.getLineCount();
        if (!this.verifying)
        {
            Assertions.check(value == this.shadow.getLineCount());
        }
        return value;
    }

    @Override
    public String getLineDelimiter()
    {
        // Not compared with the shadow; the delimiter comes from the primary alone.
        return this.primary.getLineDelimiter();
    }

    @Override
    public int getOffsetAtLine(final int lineIndex)
    {
        final int value = this.primary.getOffsetAtLine(lineIndex);
        if (!this.verifying)
        {
            Assertions.check(value == this.shadow.getOffsetAtLine(lineIndex));
        }
        return value;
    }

    @Override
    public String getTextRange(final int start,
                               final int length)
    {
        final String text = this.primary.getTextRange(start, length);
        if (!this.verifying)
        {
            Assertions.check(Objects.equals(text, this.shadow.getTextRange(start, length)));
        }
        return text;
    }

    @Override
    public void replaceTextRange(final int start,
                                 final int replaceLength,
                                 final String text)
    {
        this.verifying = true;
        try
        {
            // The order matters: the primary changes first and its listeners run while the shadow
            // is unchanged. This is why reads are unchecked until verifying is reset.
            final List expected = this.recordEvents(this.primary, () ->
            {
                this.primary.replaceTextRange(start, replaceLength, text);
            });

            final List actual = this.recordEvents(this.shadow, () ->
            {
                this.shadow.replaceTextRange(start, replaceLength, text);
            });

            this.compareEvents(expected, actual);
        }
        finally
        {
            // Reset in finally so that a failed assertion or mutation does not switch off read
            // checks for good.
            this.verifying = false;
        }
    }

    @Override
    public void setText(final String text)
    {
        this.verifying = true;
        try
        {
            final List expected = this.recordEvents(this.primary, () ->
            {
                this.primary.setText(text);
            });

            final List actual = this.recordEvents(this.shadow, () ->
            {
                this.shadow.setText(text);
            });

            this.compareEvents(expected, actual);
        }
        finally
        {
            this.verifying = false;
        }
    }

    @Override
    public void setLineDelimiter(@NotNull final String lineDelimiter)
    {
        // Only the primary's delimiter changes, which is why install copies the original's
        // delimiter up front.
        this.primary.setLineDelimiter(lineDelimiter);
    }

    /**
     * Attaches a recorder only for the duration of the action. Removing it in finally keeps it
     * from capturing later events if the action throws. The list is returned read-only.
     */
    private List recordEvents(final StyledTextContent content,
                                     final Runnable action)
    {
        final ArrayList eventList = new ArrayList(2);
        final EventRecorder handler = new EventRecorder(this, eventList);

        content.addTextChangeListener(handler);
        try
        {
            action.run();
        }
        finally
        {
            content.removeTextChangeListener(handler);
        }
        return Collections.unmodifiableList(eventList);
    }

    private void compareEvents(final List expected,
                               final List actual)
    {
        // Both contents must fire the same number of events. For example, textChanging plus
        // textChanged on one side against a single event on the other fails here.
        Assertions.check(expected.size() == actual.size());

        for (int i = 0; i < expected.size(); i++)
        {
            final RecordedEvent expectedRecord = (RecordedEvent)expected.get(i);
            final RecordedEvent actualRecord = (RecordedEvent)actual.get(i);

            // Comparing by reference works because EventRecorder only ever stores its three string
            // literals, which Java interns.
            Assertions.check(expectedRecord.name == actualRecord.name);

            final TypedEvent expectedEvent = expectedRecord.event;
            final TypedEvent actualEvent = actualRecord.event;

            // Only TextChangingEvent carries range and count fields. textChanged and textSet both
            // deliver a TextChangedEvent, which goes to the shared checks below.
            if (expectedEvent instanceof TextChangingEvent)
            {
                final TextChangingEvent e1 = (TextChangingEvent)expectedEvent;
                final TextChangingEvent e2 = (TextChangingEvent)actualEvent;
                Assertions.check(e1.start == e2.start);
                Assertions.check(Objects.equals(e1.newText, e2.newText));
                Assertions.check(e1.replaceCharCount == e2.replaceCharCount);
                Assertions.check(e1.newCharCount == e2.newCharCount);
                Assertions.check(e1.replaceLineCount == e2.replaceLineCount);
                Assertions.check(e1.newLineCount == e2.newLineCount);
            }
            else if (!(expectedEvent instanceof TextChangedEvent))
            {
                // An event of any other type cannot come from the shown recorder callbacks, and it
                // is rejected.
                throw new RegistrationException();
            }
            // Display and widget are compared by reference, so both contents must report events on
            // the same display and widget.
            Assertions.check(expectedEvent.display == actualEvent.display);
            Assertions.check(expectedEvent.widget == actualEvent.widget);
        }
    }
}
