/*
 * Reacts to a set of changed settings keys. A change to accelerators resyncs key strokes, the
 * toolbar key for the pane's own kind rebuilds the toolbar menu while the other kind's key is
 * ignored, and a change to tool preferences rebuilds the tool menu. Each key in one change set is
 * handled on its own.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RepositoryPaneSettingsListener
        implements PathListener {

    final RepositoryPane pane;

    RepositoryPaneSettingsListener(RepositoryPane pane) {
        this.pane = pane;
    }

    @Override
    public void event(@NotNull Set changes) {
        if (changes.contains("settings.accelerators")) {
            pane.applyPendingActions();
        }
        if (pane.isGit) {
            if (changes.contains("settings.toolbar.git")) {
                pane.rebuildMenu();
            }
        } else {
            if (changes.contains("settings.toolbar.hg")) {
                pane.rebuildMenu();
            }
        }
        if (changes.contains("settings.preferences.tools")) {
            pane.toolActionFactory.rebuild();
        }
    }
}
