/*
 * Settings page for the spell checker that passes all widget work to a SpellDictionaryEditor.
 * loadSettings fills the editor from the settings' dictionaries. saveSettings writes the editor's
 * copy back through setDictionaries, which also drops the settings' cached SpellChecker so the
 * next check uses the new entries.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SpellCheckPreferencePage implements PageFactory {
    private final SpellDictionaryEditor delegate;

    public SpellCheckPreferencePage(@NotNull DialogParent dialogParent) {
        delegate = new SpellDictionaryEditor(dialogParent);
    }

    @Override
    public String getTitle() {
        return SpellCheckLabels.getTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        return delegate.createControl(parent);
    }

    @Override
    public void setup(@NotNull MnemonicAssigner assigner) {
        delegate.setInput(assigner);
    }

    public void loadSettings(SpellCheckSettings settings) {
        delegate.setWords(settings.getDictionaries());
    }

    public void saveSettings(SpellCheckSettings settings) {
        settings.setDictionaries(delegate.copyWords());
    }
}
