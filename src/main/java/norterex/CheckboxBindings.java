/*
 * Takes the toggle, select-all and deselect-all actions from a SelectionActions and registers them
 * with the table when constructed. buildMenu later adds the same three actions as non-default menu
 * entries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CheckboxBindings extends AbstractMenuHandler {

    private final UiAction checkedValue;
    private final UiAction selectedValue;
    private final UiAction enabledValue;

    public CheckboxBindings(AcceleratorTable table, SelectionActions value) {
        this.checkedValue = value.toggleAction();
        this.selectedValue = value.selectAllAction();
        this.enabledValue = value.deselectAllAction();

        // Registration happens only here; buildMenu reuses the stored actions and registers
        // nothing.
        table.registerAction(checkedValue);
        table.registerAction(selectedValue);
        table.registerAction(enabledValue);
    }

    @Override
    protected void buildMenu(@NotNull MenuBuilder value) {
        value.addNonDefault(checkedValue);
        value.addNonDefault(selectedValue);
        value.addNonDefault(enabledValue);
    }
}
