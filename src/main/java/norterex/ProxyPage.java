package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Proxy page of the preferences: a note on what the proxy is used for above the proxy editor,
 * which loads, stores and saves the proxy settings and their password.
 */
public final class ProxyPage implements PageFactory {
    private final ProxyEditor editor;
    private final String description;
    private final int labelWidth;

    public ProxyPage(@NotNull String title, @NotNull String description, int labelWidth) {
        this.editor = new ProxyEditor(title, false);
        this.description = description;
        this.labelWidth = labelWidth;
    }

    @Override
    public String getTitle() {
        return "Proxy";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        final Composite control = WidgetFactory.createOutlinedComposite(parent);
        final Control label = TextControls.createWrappedLabel(description, UiThread.getEventQueue().getSmallFont(), labelWidth, control);
        final Control editorControl = editor.createContents(control);

        final GridLayoutHelper grid = GridLayoutHelper.createGrid(control);
        grid.addColumnGrow();
        grid.addRowFixed();
        grid.addRowFixed();
        grid.addRowFixed();
        grid.place(label, 0, 0);
        grid.place(editorControl, 2, 0);
        return control;
    }

    @Override
    public void setup(@NotNull MnemonicAssigner assigner) {
        editor.applyTheme(assigner);
    }

    /**
     * Shows the settings; the editor's controls must exist.
     */
    public void load(@NotNull HttpProxySettings settings, @NotNull ProxyCredentials credentials) {
        editor.applyProxyState(settings, credentials);
    }

    public void store(@NotNull HttpProxySettings settings) throws UserException {
        editor.writeConfig(settings);
    }

    /**
     * Hands the entered password to the credentials and runs the runnable when they are done.
     */
    public void storePassword(@NotNull ProxyCredentials credentials, @NotNull Runnable runnable) {
        editor.runWithCredentials(credentials, runnable);
    }
}
