/*
 * Checkbox dialog shared by the stage and unstage tasks, used to pick paths from a scan result.
 * createContent builds a ChangeListPanel with every entry selected through CommitSelector.ALL and
 * registers the dialog as its listener. Each panel change calls updateHint. Confirming copies the
 * checked changesets into selectedPaths, which the confirm callbacks then read.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class StageDialog extends OptionDialog implements DateChangeListener {

    private final String label;
    private final StatusResult2 selection;
    private ChangeListPanel viewer;
    private PathSelection selectedPaths;

    public StageDialog(@NotNull String appName, @NotNull String description, @NotNull String selectionPrompt,
                       @NotNull String title, @NotNull StatusResult2 selection, @NotNull RangeLookup settings,
                       String settingsKey, @NotNull Image icon, @NotNull DialogParent owner) {
        super(2160, description, selectionPrompt, icon, owner);
        label = selectionPrompt;
        this.selection = selection;

        setTitle(appName);
        affirmativeAction().setName(title);
        // The settings key comes from the caller ("git.stage" or "git.unstage"), so each use keeps
        // its own stored dialog settings.
        setSettings(settingsKey, 500, settings);
    }

    public void updateHint(ChangeListPanel panel) {
        // The selection prompt doubles as the error text: an empty panel shows it, and a non-empty
        // panel clears it.
        setErrorMessage(panel.isEmpty() ? label : null);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        viewer = new ChangeListPanel(StatusIconProvider.INSTANCE);
        Control control = viewer.createControl(200, 300, composite);
        viewer.setListener(this);
        viewer.updateSelection(selection, CommitSelector.ALL);

        return control;
    }

    @Override
    protected void onAffirmation() {
        // Takes the checked entries before the base class handles the affirmation.
        selectedPaths = viewer.getCheckedChangesets();
        super.onAffirmation();
    }

    public PathSelection getSelectedPaths() {
        // Stays null until the dialog has been affirmed.
        return selectedPaths;
    }

    @Override
    public void notifyChanged(Object event) {
        updateHint((ChangeListPanel) event);
    }
}
