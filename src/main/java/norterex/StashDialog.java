/*
 * Dialog that collects a stash message and how much local state to keep. Three affirmative buttons
 * end in confirm, each with a different flag pair: the default button keeps neither, and the other
 * two set keepIndex or keepWorkingTree. confirm stores the message and flags before the base
 * affirmation runs, so the getters give meaningful values only after the user has confirmed.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashDialog extends OptionDialog {
    private TextAreaField messageField;
    private String message;
    private boolean keepIndex;
    private boolean keepWorkingTree;

    public StashDialog(String okActionName, @NotNull WindowStateProvider stateProvider, @NotNull DialogParent parent) {
        super(268437616, "Stash Index and Working Tree changes", "The saved stash can be applied later. By default, Index and Working Tree are cleaned, but you may keep the Index or both.", Icons.getStashSave(), parent);
        this.setTitle(StashTexts.saveStashName());
        this.affirmativeAction().setName(okActionName);
        // Window state is saved under the "git.stashSave" key through the given provider.
        this.setSettings("git.stashSave", 500, stateProvider);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        this.messageField = this.createMessageField(composite);
        this.messageField.setPreferredSize(new Point(300, 75));
        this.messageField.applyStyle(this.layout);
        GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
        h.addColumnGrow();
        // The row index returned by addRowFixed is used directly as the placement row, so the
        // label sits in a fixed row above the message area, which goes into a scaled row.
        h.placeFull(this.messageField.getLabelControl(), h.addRowFixed(), 0, 1, 1, true, true, true, false);
        h.addColumnFixed();
        h.place(this.messageField.getLayoutControl(), h.addRowScaled(), 0);
        return composite;
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        // All three stash buttons take the affirmation role and are added to this.layout; the
        // cancel button is added only to the bar. affirm becomes the default button.
        Button affirm = buttonBar.addButton(this.affirmativeAction(), ButtonRole.AFFIRMATION);
        Button button = buttonBar.addButton(new KeepIndexAction(this, "+ Keep Index"), ButtonRole.AFFIRMATION);
        Button button2 = buttonBar.addButton(new KeepWorkingTreeAction(this, "+ Keep Working Tree"), ButtonRole.AFFIRMATION);
        buttonBar.addButton(this.cancelAction(), ButtonRole.CANCEL);
        this.layout.addButton(affirm);
        this.layout.addButton(button);
        this.layout.addButton(button2);
        this.setDefaultButton(affirm);
    }

    @Override
    protected final void onAffirmation() {
        // The default affirmation goes through confirm so the message and both flags are captured;
        // it stashes without keeping the index or the working tree.
        this.confirm(false, false);
    }

    @NotNull
    protected TextAreaField createMessageField(Composite parent) {
        TextAreaField field = new TextAreaField("Message", true, true, parent);
        return field;
    }

    protected void confirm(boolean keepIndex, boolean keepWorkingTree) {
        // The values are stored before super.onAffirmation so they are already set when callers
        // read the getters after the dialog closes.
        this.message = this.messageField.getTextOrNull();
        this.keepIndex = keepIndex;
        this.keepWorkingTree = keepWorkingTree;
        super.onAffirmation();
    }

    public final boolean isKeepIndex() {
        return this.keepIndex;
    }

    public final boolean isKeepWorkingTree() {
        return this.keepWorkingTree;
    }

    @Nullable
    public String getMessage() {
        return this.message;
    }
}
