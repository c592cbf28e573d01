/*
 * Collects the user's name and email in a UserDetailsPage and runs the page's request task under a
 * progress dialog; a RequestLicenseListener closes this dialog when the task reports an outcome
 * other than cancel. The form exists only after createContent, so onAffirmation relies on the
 * content having been built first.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class RequestLicenseDialog extends ValidatedDialog {
    private final TaskContext dialogContext;
    private final HttpProxySettings proxySettings;
    private final ProxyCredentials licenseRequest;
    private UserDetailsPage form;

    public RequestLicenseDialog(@NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials licenseRequest, @NotNull TaskContext dialogContext, @NotNull DialogParent owner) {
        super(67696, "Request License", "Please provide your name and email address to which the license will be sent.", owner);
        if (proxySettings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (licenseRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (dialogContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        this.proxySettings = proxySettings;
        this.licenseRequest = licenseRequest;
        this.dialogContext = dialogContext;
        setTitle("Request License");
        affirmativeAction().setName("Request");
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The form is created each time content is built and kept for onAffirmation.
        form = new UserDetailsPage(proxySettings, licenseRequest, getOwner());

        MnemonicAssigner mnemonicAssigner = MnemonicAssigner.create();
        Control control = form.createControl(parent, mnemonicAssigner);

        // Mnemonics are assigned after every control exists, so the assigner sees all labels
        // before choosing keys.
        mnemonicAssigner.assign();
        // Registering the form's editors with the dialog log puts its fields under the dialog's
        // validation.
        form.registerEditors(getLog());
        if (control == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return control;
    }

    @Override
    protected void onAffirmation() {
        // The listener, not this method, closes the dialog, so it stays open while the task runs
        // and after a cancel.
        ProgressDialog.showTask(form.createTask(new RequestLicenseListener(this)), dialogContext, "Request License", false, false, this.getOwner());
    }
}
