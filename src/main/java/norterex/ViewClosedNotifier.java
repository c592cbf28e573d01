/*
 * Reacts to the dock layout's onControlShown notification by showing an informational dialog that
 * names the item's label and points to the Window menu for reopening it. The dialog goes through
 * MessageDialog.showOnce with the key "docking.closed" in the given SuppressionStore and is
 * parented by the given DialogParent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ViewClosedNotifier implements DockLayoutListener {
    @NotNull
    private final SuppressionStore manager;
    @NotNull
    private final DialogParent dialogParent;

    public ViewClosedNotifier(@NotNull SuppressionStore manager, @NotNull DialogParent settings) {
        this.manager = manager;
        this.dialogParent = settings;
    }

    @Override
    public void onControlShown(@NotNull OptionItem optionItem) {
        MessageDialog.showOnce(
                IconLabel.INFO,
                "Closed View",
                "You've closed the view '" + optionItem.getLabel() + "'.",
                "To reopen it again, use the corresponding menu item from the Window menu.",
                manager,
                "docking.closed",
                dialogParent);
    }
}
