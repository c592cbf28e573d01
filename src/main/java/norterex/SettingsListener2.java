/*
 * Reacts to changed setting keys. Accelerators resync key strokes, the git toolbar setting
 * refreshes the toolbar, and tool preferences rebuild the tool task. Each key is checked
 * separately, so one event can trigger several updates.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SettingsListener2 implements PathListener {

  final LogView4 owner;

  SettingsListener2(LogView4 repositoryPanel) {
    this.owner = repositoryPanel;
  }

  @Override
  public void event(@NotNull Set<String> pKeys) {
    if (pKeys.contains("settings.accelerators")) {
      owner.layoutModel.syncKeyStrokes();
    }

    if (pKeys.contains("settings.log.toolbar.git")) {
      owner.refreshToolbar();
    }

    if (pKeys.contains("settings.preferences.tools")) {
      owner.refreshTask.rebuild();
    }
  }
}
