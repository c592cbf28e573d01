/*
 * Action context for a graph panel that fires a context change on every selection change and
 * exposes the selected item.
 */
package norterex;

public class GraphPanelModel extends ActionContext
{
    private final GraphPanel panel;
    private boolean enabled = true;

    public GraphPanelModel( GraphPanel panel )
    {
        this.panel = panel;

        panel.addSelectionListener((SelectionChangeListener2) () -> fireContextChanged());
    }

    public boolean getValue()
    {
        // Returns true, because enabled is never changed in this class.
        return this.enabled;
    }

    public KeyedNode getIndex()
    {
        // The selection is cast to KeyedNode, so the panel's items must be KeyedNodes.
        return (KeyedNode) this.panel.getSelectedItem();
    }
}
