/*
 * Base for dialogs that show a message panel above subclass content and a button row, and tie the
 * OK button to a validity flag. populateShell creates the three controls inside an outlined
 * composite and places them in a three-column grid with margins from Margins. setMessage2 is the
 * single path that changes the panel text and the OK state; setErrorMessage derives the state from
 * whether a message is given.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OptionDialog extends ConfirmDialog {
    private final ProgressMessagePanel messageArea;

    protected OptionDialog(int style, String title, String description, @NotNull DialogParent parent) {
        this(style, title, description, (Image) null, parent);
    }

    protected OptionDialog(int style, String title, String description, @Nullable Image image, @NotNull DialogParent parent) {
        super(style, parent);
        this.messageArea = new ProgressMessagePanel(title, description, image);
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        // The layout field holds a MnemonicAssigner only while the controls are created; assign
        // runs once all three exist, and the field is cleared afterwards.
        this.layout = MnemonicAssigner.create();
        Composite composite = WidgetFactory.createOutlinedComposite(shell);
        Control messageControl = this.messageArea.createControl(composite);
        Control contentControl = this.createContent(composite);
        Control buttonControl = this.createButtonArea(composite);
        Margins margins = Margins.getDefault();
        Padding scheme = margins.getDialogInsets(composite);
        int lineHeight = DpiUtil.getDpiFactor(composite);
        GridLayoutHelper grid = GridLayoutHelper.createGrid(composite);
        grid.addColumnScaled(scheme.left);
        grid.addColumnGrow();
        grid.addColumnScaled(scheme.right);
        // Rows: 0 message, 1 top margin, 2 content, 3 vertical gap scaled by the DPI factor, 4 buttons,
        // 5 bottom margin. Columns: left margin, content, right margin.
        grid.addRowFixed();
        grid.addRowFixed(scheme.top);
        grid.addRowScaled();
        grid.addRowFixed(margins.getVerticalGap() * lineHeight);
        grid.addRowFixed();
        grid.addRowFixed(scheme.bottom);
        // The message control starts at row 0, column 0 with spans 1 and 3, while content and
        // buttons sit in the middle column at rows 2 and 4.
        grid.placeSpan(messageControl, 0, 0, 1, 3);
        grid.place(contentControl, 2, 1);
        grid.place(buttonControl, 4, 1);
        this.layout.assign();
        this.layout = null;
    }

    /**
     * A null message clears the override text and enables OK; any non-null message, even an empty
     * one, disables it.
     */
    public void setErrorMessage(@Nullable String message) {
        this.setMessage2(message, message == null);
    }

    public void setDetail(@Nullable String hint) {
        this.messageArea.setHint(hint);
    }

    protected void setOkEnabled(boolean enabled) {
        this.affirmativeAction().setEnabledByUser(enabled);
    }

    public void setMessage2(@Nullable String message, boolean valid) {
        this.messageArea.setOverrideText(message);
        this.setOkEnabled(valid);
    }
}
