/*
 * Builds the two-page settings control for a CloneSession. It creates one CompareSettingsEditor
 * from the session's result, which must be a CompareEditorSettings. On createControl, the editor's
 * general controls go on the first tab page and the compare options on the second, each page with
 * its own child mnemonic assigner.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CompareSettingsEditorFactory implements ControlFactory {
    final CloneSession settingsHolder;
    final SettingsHost settingsHost;
    private final CompareSettingsEditor editor;

    CompareSettingsEditorFactory(CloneSession session, SettingsHost host) {
        this.settingsHolder = session;
        this.settingsHost = host;
        // The editor is built once here, so each createControl call reuses the same editor and
        // settings object.
        this.editor = new CompareSettingsEditor((CompareEditorSettings)this.settingsHolder.getResult(), this.settingsHost);
    }

    @Override
    @NotNull
    public Control createControl(MnemonicAssigner assigner, @NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            TabContainer builder = TabContainer.create(composite);
            this.editor.createControl(assigner.createChild(), builder.addPage(CompareOptionTexts.getGeneralGroup()));
            this.editor.layoutControls(assigner.createChild(), builder.addPage(CompareOptionTexts.getCompareGroup()));
            Control control = builder.getControl();
            if (control == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return control;
            }
        }
    }
}
