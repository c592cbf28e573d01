/*
 * Implements all three ListChangeListener callbacks as empty methods. ListChangeListener.NONE
 * holds the shared instance.
 */
package norterex;

final class NoOpListChangeListener implements ListChangeListener
{
    @Override
    public void onAdded(final SelectionModel model)
    {
    }

    @Override
    public void onRemoved(final SelectionModel model)
    {
    }

    @Override
    public void onChanged(final SelectionModel model)
    {
    }
}
