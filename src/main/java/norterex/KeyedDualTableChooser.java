/*
 * Action bar for an item table that puts move-up and move-down handlers ahead of the caller's
 * actions and sets up drag reordering for that table. Both handlers share the bar's selection
 * context and the table's control.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class KeyedDualTableChooser extends ActionBarBuilder
{
    /**
     * Alt with the down and up arrow keys, public so other code can share them.
     */
    public static final Accelerator moveDownKeyStroke = Accelerator.of(SWT.ALT, SWT.ARROW_DOWN);
    public static final Accelerator moveUpKeyStroke = Accelerator.of(SWT.ALT, SWT.ARROW_UP);

    private final AbstractNodeBase upHandler;
    private final AbstractNodeBase downHandler;

    public KeyedDualTableChooser(@NotNull ItemsTableBinding tableModel, @NotNull DualTableChooserOptions dualTableChooser)
    {
        super(tableModel, dualTableChooser);
        final Control shell = tableModel.getTable().getControl();
        final RowSelectionModel holder = getContext();
        upHandler = new MoveUpAction(holder, this, shell);
        downHandler = new MoveDownAction(holder, this, shell);
        TableDndSetup.install(tableModel);
    }

    @Override
    public Control buildButtons(List actions, @NotNull Composite parent)
    {
        // Capacity counts the two move handlers placed before the caller's actions, so move up and
        // move down lead the bar.
        final List list = new ArrayList(actions.size()+2);
        list.add(upHandler);
        list.add(downHandler);
        list.addAll(actions);
        return super.buildButtons(list, parent);
    }

}
