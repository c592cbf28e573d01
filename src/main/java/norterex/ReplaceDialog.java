/*
 * Confirm dialog asking for a line number of at least 1, starting at a given value. The OK action
 * is enabled only while the field parses. Confirming keeps the number for getResultCount.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ReplaceDialog extends ConfirmDialog implements EditorListener {
    /**
     * Initial line number, counting from 1; callers pass the caret index plus one.
     */
    private final int offset;
    private IntRangeField lineField;
    private int resultCount;

    public ReplaceDialog(final int offset, @NotNull final DialogParent parent) {
        super(268437600, parent);
        this.offset = offset;
        setTitle(UiTexts.goToLineLabel());
    }

    @Override
    public void editorChanged(@NotNull final CheckableEditor checkableEditor) {
        updateEnabled();
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull final Composite parent) {
        final Composite pane = WidgetFactory.createOutlinedComposite(parent);

        lineField = new IntRangeField(UiTexts.lineNumberLabel(), pane, 1, Integer.MAX_VALUE);
        lineField.setValue(offset);
        final TextEntryField field = lineField.getField();
        // Selecting the prefilled text lets typing replace it at once.
        field.getTextControl().selectAll();
        // The listener is added before the first updateEnabled, so later edits keep the OK action
        // in step.
        field.addListener(this);
        updateEnabled();

        final GridLayoutHelper grid = GridLayoutHelper.createGrid(pane);
        grid.addColumnScaled();
        grid.addColumnPadding();
        grid.addColumnGrow();
        grid.addRowFixed();
        grid.placeItem(field, 0, 0);

        return pane;
    }

    @Override
    protected void onAffirmation() {
        try {
            // On an unparsable value the checked UserException is rethrown wrapped, and
            // super.onAffirmation is skipped, so the dialog stays open and resultCount keeps its
            // old value.
            resultCount = lineField.getRequiredValue();
        } catch (UserException e) {
            throw new RegistrationException(e);
        }
        super.onAffirmation();
    }

    public int getResultCount() {
        return resultCount;
    }

    // enables the OK button only while the entered value can be parsed
    private void updateEnabled() {
        boolean enabled = false;
        try {
            lineField.getRequiredValue();
            enabled = true;
        } catch (UserException ignored) {
        }
        affirmativeAction().setEnabledByUser(enabled);
    }

}
