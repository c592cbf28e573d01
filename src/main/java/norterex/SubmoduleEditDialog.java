/*
 * Confirmation dialog for synchronizing submodules, with the affirmative button renamed to the
 * sync label and one checkbox whose label is the url argument. The checkbox state is captured in
 * onAffirmation and read back through getLog. EditSubmoduleRunnable treats that value as the force
 * flag that adds an update after the sync.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmoduleEditDialog extends OptionDialog {

    private final String url;

    private CheckboxField editor;
    /**
     * False until affirmation copies the checkbox state into it.
     */
    private boolean confirmed;


    public SubmoduleEditDialog(String title, String message, String url, @NotNull DialogParent parent) {
        super(SWT.DIALOG_TRIM, title, message, parent);

        this.url = url;

        setTitle(SubmoduleLabels.getSynchronizeSubmodulesText());
        affirmativeAction().setName(SubmoduleTexts.syncLabel());
    }


    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite parent2 = WidgetFactory.createOutlinedComposite(parent);

        editor = new CheckboxField(url, parent2);
        GridLayoutHelper.apply(editor.getControl());
        editor.applyStyle(MnemonicAssigner.createGroup());

        return parent2;
    }


    @Override
    protected void onAffirmation() {
        confirmed = editor.isChecked();

        super.onAffirmation();
    }


    public boolean getLog() {
        return confirmed;
    }
}
