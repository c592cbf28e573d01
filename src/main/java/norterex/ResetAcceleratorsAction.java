/*
 * Action behind the Reset button. For each selected menu item it puts back the key that the
 * owner's action registry reports as the default. It is active whenever the base check passes and
 * at least one row is selected. The overridden hooks cast their argument to the NodeSelection the
 * action was built with.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Resets the accelerators of the selected menu items to their defaults.
 */
class ResetAcceleratorsAction extends RowSelectionFilter {
    final AcceleratorEditor owner;

    ResetAcceleratorsAction(final AcceleratorEditor owner,
            NodeSelection selection) {
        super(selection);
        this.owner = owner;
    }

    protected boolean hasAssignedAccelerators(@NotNull NodeSelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "Argument %s for @NotNull parameter must not be null",
                            "0"));
        }
        // Calls super.checkActive rather than the override, which would call back into this
        // method. The count test passes for any selection of one or more rows, whether or not they
        // have keys.
        return super.checkActive(selection) && selection.getSelectionSet().size() >= 1;
    }

    protected void applyToMenuItems(@NotNull NodeSelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "Argument %s for @NotNull parameter must not be null",
                            "0"));
        }
        final Set<MenuItemEntry> entries = selection.getSelectionSet();

        for (MenuItemEntry entry : entries) {
            final ActionId identifier = entry.getIdentifier();
            // A null default from the registry clears the item's key.
            entry.setKeyStroke(owner.keyBindings.keyStrokeOf(identifier));
        }
        // The same set is given as both the changed rows and the rows to keep selected.
        owner.table.updateSelection(entries, entries);
    }

    @Override
    protected boolean checkActive(@NotNull RowSelectionModel model) {
        if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Assumes the model is a NodeSelection.
        return hasAssignedAccelerators((NodeSelection) model);
    }

    @Override
    protected void performOn(@NotNull Object target) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Assumes the target is the NodeSelection given to the constructor.
        applyToMenuItems((NodeSelection) target);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object target) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return hasAssignedAccelerators((NodeSelection) target);
    }
}
