/*
 * Declares three callbacks that each receive a SelectionModel. NONE is a shared instance whose
 * callbacks do nothing.
 */
package norterex;

public interface ListChangeListener
{
    ListChangeListener NONE = new NoOpListChangeListener();

    public void onAdded(final SelectionModel model);

    public void onRemoved(final SelectionModel model);

    public void onChanged(final SelectionModel model);
}
