/*
 * Copies the checkbox state into the panel's repository settings on each editor change, toggling
 * inclusion of tracked branches.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IncludeRemoteListener
    implements EditorListener {

    final CheckboxField checkbox;
    final RootSelectorPanel owner;

    IncludeRemoteListener(RootSelectorPanel panel, CheckboxField field) {
        owner = panel;
        checkbox = field;
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor source) {
        owner.repoSettings.setIncludeTrackedBranches(checkbox.isChecked());
    }
}
