/*
 * Question dialog that shows a list of items in a single-column, checkable table under the
 * dialog's usual description area. It has an affirmation button labelled by the caller and a
 * cancel button. Items are rendered through StringItemColumn, so each one is expected to be a
 * String.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemSelectionDialog extends AbstractDialog
{

    private final List items;

    private final String affirmationLabel;

    public ItemSelectionDialog(List items, String title, String description, String iconText, String affirmationLabel,
        DialogParent parent)
    {
        super(2160, IconLabel.QUESTION, title, description, iconText, parent);
        this.items = items;
        this.affirmationLabel = affirmationLabel;
    }

    @Override
    protected Control createDialogArea(Composite parent, int index, MnemonicAssigner mnemonic)
    {
        Composite container = WidgetFactory.createOutlinedComposite(parent);

        AcceleratorTable table = new AcceleratorTable(false, container);
        table.enableSingleColumn();
        table.enableCheck();
        table.addColumn(new StringItemColumn( this, ""));
        table.setPreferredSize(3, 300);

        table.setRows(items);

        GridLayoutHelper layout = GridLayoutHelper.createGrid(container);
        layout.addColumnGrow();

        // The base dialog content goes in the first row, above the table, and both sit in column
        // 0.
        layout.place(super.createDialogArea(container, index, mnemonic), layout.addRowFixed(), 0);

        layout.addColumnFixed();
        layout.place(table.getControl(), layout.addRowScaled(), 0);

        return container;
    }

    @Nullable
    protected Drawable findRepository(@NotNull String text)
    {
        return null;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull ButtonBar bar, @NotNull MnemonicAssigner mnemonic)
    {
        // Only the cancel button is returned to the caller, and it is created without a mnemonic
        // assigner.
        this.createButton(new OptionAction(this, affirmationLabel, 2), ButtonRole.AFFIRMATION, bar, mnemonic);
        return this.createButton(new OptionAction(this, DialogStrings.getCancel(), -1), ButtonRole.CANCEL, bar, null);
    }
}
