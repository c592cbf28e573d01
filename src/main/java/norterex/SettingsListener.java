/*
 * Reacts to settings change events for the log view: each matching path triggers its own update,
 * so one event naming several paths runs several of them.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SettingsListener implements PathListener {
  final LogView2 view;

  SettingsListener(LogView2 view) {
    this.view = view;
  }

  @Override
  public void event(@NotNull Set<String> paths) {
    if (paths.contains("settings.accelerators"))
      view.logToolbar.syncKeyStrokes();
    if (paths.contains("settings.log.toolbar.git"))
      view.updateAccelerators();
    if (paths.contains("settings.preferences.tools"))
      view.toolMenuBuilder.rebuild();
  }
}
