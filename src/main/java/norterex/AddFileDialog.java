/*
 * A dialog that lists the scanned entries in a ChangeListPanel, all of them initially selected,
 * and lets the user confirm which ones to add. The dialog listens to the panel so an empty
 * selection shows the subtitle as an error message. Confirming captures the checked changesets,
 * which the caller reads through getResult.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class AddFileDialog extends OptionDialog implements DateChangeListener {
    private final String subtitle;
    private final EntryList selection;
    private final ChangeListPanel panel;
    private AddResult result3;

    public AddFileDialog(@NotNull String title, @NotNull String message, @NotNull
            String subtitle, @NotNull String name, @NotNull WindowStateProvider settings,
                         @NotNull EntryList selection, @NotNull Image image, @NotNull DialogParent hand) {
        super(2160, message, subtitle, image, hand);
        this.subtitle = subtitle;
        this.selection = selection;
        panel = new ChangeListPanel(EntryIconProvider.INSTANCE);
        // Registering before the control exists means every later panel change reaches
        // notifyChanged and refreshes the error message.
        panel.setListener(this);
        setTitle(title);
        affirmativeAction().setName(name);
        // Window state is kept under the key "hg.add" through the given provider, with 490 and 360
        // passed as the size values.
        setSettings("hg.add",490,360, settings);
    }

    public void updateTitle(ChangeListPanel source) {
        // A null message clears the error; an empty panel instead shows the subtitle, for example
        // as soon as the user unchecks the last entry.
        String hint = source.isEmpty() ? subtitle : null;
        setErrorMessage(hint);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite container) {
        Control composite = panel.createControl(200, 300, container);
        // Every entry starts selected because CommitSelector.ALL is passed.
        panel.updateSelection(selection, CommitSelector.ALL);
        return composite;
    }

    @Override
    protected void onAffirmation() {
        // The result must be captured before super.onAffirmation runs; until then getResult
        // returns null.
        result3 = panel.getCheckedChangesets();
        super.onAffirmation();
    }

    public AddResult getResult() {
        return result3;
    }

    @Override
    public void notifyChanged(Object o) {
        // Only a ChangeListPanel is expected here; any other source throws ClassCastException.
        updateTitle((ChangeListPanel)o);
    }
}
