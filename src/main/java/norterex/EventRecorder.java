/*
 * Records the text events that one StyledTextContent fires, as RecordedEvent entries appended in
 * arrival order to a list the caller supplies. VerifyingTextContent attaches one recorder around
 * each mutation and compares the lists.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

class EventRecorder implements TextChangeListener
{
    final List events;
    final VerifyingTextContent owner;

    EventRecorder(final VerifyingTextContent eventRecorder,
                  final List eventList)
    {
        this.owner = eventRecorder;
        this.events = eventList;
    }

    @Override
    public void textChanging(final TextChangingEvent event)
    {
        // The names are string literals, which lets compareEvents match names by reference.
        this.events.add(new RecordedEvent("textChanging", event));
    }

    @Override
    public void textChanged(final TextChangedEvent event)
    {
        this.events.add(new RecordedEvent("textChanged", event));
    }

    @Override
    public void textSet(final TextChangedEvent event)
    {
        this.events.add(new RecordedEvent("textSet", event));
    }
}
