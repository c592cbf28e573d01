/*
 * Confirmation dialog for deleting branches that adds one extra checkbox, labelled with
 * branchLabel, below the inherited message. When the dialog closes with button id 2, it queues a
 * DeleteBranchTask if the checkbox was ticked and a RemoveBranchesOperation otherwise, both on the
 * same repository and branch list, titled "Delete Branch".
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class DeleteBranchDialog extends CheckboxDialog {
    private CheckboxField deleteRemoteCheckbox;

    final String branchLabel;
    final TaskQueue actionRunner;
    final RepositoryRoot repository;
    final List branches;

    DeleteBranchDialog(IconLabel image, String caption, String message, String checkboxText, String name, String checkboxTooltip, boolean checkboxChecked, String defaultButtonTip, DialogParent parent, String branchLabel, TaskQueue actionRunner, RepositoryRoot repository, List branches) {
        super(image, caption, message, checkboxText, name, checkboxTooltip, checkboxChecked, defaultButtonTip, parent);

        this.branchLabel = branchLabel;
        this.actionRunner = actionRunner;
        this.repository = repository;
        this.branches = branches;
    }

    @Override
    protected Control createContent(Composite parent, int messageStyle, MnemonicAssigner defaultProvider) {
        Composite placeholders = WidgetFactory.createOutlinedComposite(parent);
        // The base content is built inside the outlined composite so the message and the checkbox
        // share one grid.
        Control contentControl = super.createContent(placeholders, messageStyle, defaultProvider);
        deleteRemoteCheckbox = new CheckboxField(branchLabel, placeholders);
        deleteRemoteCheckbox.applyStyle(defaultProvider);
        GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(placeholders);
        layoutHelper.addColumnSpacing();
        layoutHelper.addColumnGrow();
        layoutHelper.addRowFixed();
        // The message fills row 0 across two columns; the checkbox then gets a new scaled row,
        // also spanning two columns.
        layoutHelper.placeSpan(contentControl, 0, 0, 1, 2);
        layoutHelper.addColumnFixed();
        int row = layoutHelper.addRowScaled();
        layoutHelper.placeEntrySpan(deleteRemoteCheckbox, row, 0, 1, 2);
        return placeholders;
    }

    @Override
    protected void focusFirstControl() {
        deleteRemoteCheckbox.focus();
    }

    @Override
    protected void dispose(int result) {
        // Read before super.dispose runs, so the choice is captured ahead of the base class
        // teardown.
        boolean deleteRemote = deleteRemoteCheckbox.isChecked();
        super.dispose(result);
        // Any other button id closes the dialog without queuing work.
        if (result != 2) return;
        actionRunner.execute(deleteRemote ? new DeleteBranchTask(repository, branches) : new RemoveBranchesOperation(repository, branches), new BaseOutputSource("Delete Branch"));
    }
}
