/*
 * Base for dialogs that obtain a value and then run processItem over a set of items, skipping one
 * excluded item. setItems stores the items and requests a value; setItemsExcept also records the
 * excluded item and presets it as the value. processItems must run only after one of the two
 * setters, since items starts out null.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public abstract class ExcludingItemTask<T> extends ValueShellBase<T>
{
    private Iterable items;
    private Object excludedItem;

    protected abstract void processItem(@NotNull T item) throws ValidationException2;

    protected ExcludingItemTask(String hint, String dialogName, String dialogButtonName, @NotNull DialogParent parentWindow)
    {
        super(hint, dialogName, dialogButtonName, parentWindow);
    }

    public final void setItems(@NotNull Iterable items, ObjectConsumer valueConsumer)
    {
        this.items = items;
        requestValue(valueConsumer);
    }

    public final void setItemsExcept(@NotNull T excluded, @NotNull Iterable items, Runnable postValidate)
    {
        this.excludedItem = excluded;
        this.items = items;
        setValue(excluded, postValidate);
    }

    protected final void processItems() throws ValidationException2
    {
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Object item = i.next();
            // Identity comparison: an equal but distinct object is still processed. While nothing
            // has been excluded the field is null, so null entries are skipped.
            if (item == excludedItem) continue;
            processItem((T)item);
        }
    }
}
