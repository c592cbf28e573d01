/*
 * Action that builds the default tools for the page's install layout, filters them against the
 * current list and registry variables, and sets the result as the table rows.
 */
package norterex;

import java.util.List;

class ReAddDefaultsAction extends UiAction
{
    final ToolsPreferencePage owner;

    ReAddDefaultsAction(ToolsPreferencePage owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    protected void executeAction()
    {
        // Reads toolRegistry, so setToolList must have run first.
        List filtered = ToolRegistry.filterTools(ToolRegistry.createDefaultTools(this.owner.installLayout), this.owner.getList(), this.owner.toolRegistry.getVariables());
        this.owner.table.setRows(filtered);
    }
}
