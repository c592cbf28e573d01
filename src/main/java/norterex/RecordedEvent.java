/*
 * Pairs a listener callback name with the SWT event it received. EventRecorder creates these, and
 * VerifyingTextContent compares them entry by entry.
 */
package norterex;

import org.eclipse.swt.events.TypedEvent;

final class RecordedEvent
{
    public final String name;
    public final TypedEvent event;

    public RecordedEvent(final String name,
                         final TypedEvent event)
    {
        this.name = name;
        this.event = event;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
