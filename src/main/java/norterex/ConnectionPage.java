/*
 * Confirmation dialog for editing proxy settings, with its content built by a ProxyEditor that is
 * filled from the given settings and credentials. On affirmation the editor writes back into the
 * settings. A UserException is shown to the owner and stops the affirmation. Otherwise the
 * superclass affirmation runs only from inside the credential callback.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ConnectionPage extends ConfirmDialog {
    private final HttpProxySettings sourceModel;
    private final ProxyCredentials actions;
    private final ProxyEditor panel;

    public ConnectionPage(String title, @NotNull HttpProxySettings sourceModel, @NotNull ProxyCredentials actions, @NotNull DialogParent monitor) {
        super(2160, monitor);
        this.sourceModel = sourceModel;
        this.actions = actions;
        this.panel = new ProxyEditor(title, true);
        this.setTitle(DialogStrings.getProxyDialogTitle());
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        Control control = this.panel.createContents(composite);
        this.panel.applyProxyState(this.sourceModel, this.actions);
        this.panel.applyTheme(layout);
        return control;
    }

    @Override
    protected void onAffirmation() {
        try {
            // If writing the configuration fails, the method returns before the credential step,
            // so the superclass affirmation is never reached.
            this.panel.writeConfig(this.sourceModel);
        } catch (UserException e) {
            ExceptionDisplay.show(e, this.getOwner());
            return;
        }

        // The superclass affirmation is deferred into the callback, so it happens only if and when
        // runWithCredentials invokes that callback.
        this.panel.runWithCredentials(this.actions, () -> {
            super.onAffirmation();
        });
    }
}
