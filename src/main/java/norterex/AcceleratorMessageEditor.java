package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Accelerator editor that shows its messages in a label below the editor.
 */
final class AcceleratorMessageEditor extends AcceleratorEditor {

    private Label messageLabel;

    /**
     * @param store       The structural model to use to retrieve the menu groups and actions to
     *                    assign accelerator keys to.
     * @param keyBindings The action model providing the default accelerator keys.
     * @param menuModel   The parent of the dialogs shown by the editor.
     */
    AcceleratorMessageEditor(MenuBuilder2 store, ActionRegistry2 keyBindings, DialogParent menuModel) {
        super(store, keyBindings, menuModel);
    }

    @Override
    protected void setMessage(String message) {
        // A null message becomes an empty label, clearing the text.
        messageLabel.setText(TextUtils.nullToEmpty(message));
    }

    @Override
    public Control createControl(Composite parent) {
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        // The label is measured with placeholder text and then emptied, so it keeps room for one
        // line of message.
        messageLabel = WidgetFactory.createStyledLabel("Default message", SWT.LEFT, composite);
        Layouts.cachePreferredSize(messageLabel);
        messageLabel.setText("");

        GridLayoutHelper grid = GridLayoutHelper.createGrid(composite);
        grid.addColumnGrow();
        grid.addRowScaled();

        grid.addColumnFixed();
        grid.addRowFixed();

        grid.place(super.createControl(composite), 0, 0);
        // The label goes in row 2; rows added by the grid come before it.
        grid.place(messageLabel, 2, 0);
        return composite;
    }
}
