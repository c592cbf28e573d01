/*
 * Listener that, on each change notification, fires the owning SelectionHub's selection listeners
 * and then its change listeners, passing the hub's key.
 */
package norterex;

class TreeChangeListener2 implements DateChangeListener
{
    final SelectionHub owner;

    TreeChangeListener2 (final SelectionHub owner)
    {
        this.owner = owner;
    }


    public void refresh (final BranchBrowser repo)
    {
        owner.selectionListeners.fireChanged (owner.key);
        owner.changeListeners.fireChanged (owner.key);
    }


// From interface DateChangeListener
    @Override
    public void notifyChanged (final Object o)
    {
        // Casts to BranchBrowser, so any other object throws ClassCastException.
        refresh ((BranchBrowser) o);
    }
}
