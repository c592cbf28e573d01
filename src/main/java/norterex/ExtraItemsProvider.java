package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Offers the registered actions, named by their menu item labels, together with the items of the
 * tool menu, which are named by their own labels.
 */
public class ExtraItemsProvider extends MenuActionProvider {
    @Nullable
    private final ToolMenuBuilder toolMenuBuilder;

    public ExtraItemsProvider(ActionLookup actionSource, MenuItemNamer menuItemNames, @Nullable ToolMenuBuilder toolMenuBuilder) {
        super(actionSource, menuItemNames);
        this.toolMenuBuilder = toolMenuBuilder;
    }

    @Override
    public Set getActions() {
        Set result = super.getActions();
        if (toolMenuBuilder != null) {
            result.addAll(toolMenuBuilder.getAddedTools());
        }
        return result;
    }

    @Override
    public String getActionName(UiAction action) {
        // Tool items have no action id, so they keep the label they were created with.
        if (action.getActionId() == null) {
            return action.getName();
        }
        return super.getActionName(action);
    }
}
