/*
 * File source backed by a RootPathsConfig that is created on first use; its root paths are the
 * files. When no name is set, the name is derived from the first file and cached. Both the name
 * and the settings are persisted, and isActive always reports false.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class NamedSettings implements FileSource {
  private RootPathsConfig settings;
  private String name;

  @Override
  public String getName() {
    // When the name is null and at least one root path exists, the first path's file name is
    // cached. With no paths it stays null and is recomputed on the next call.
    if (name == null) {
      final FileList2 files = getFiles();
      if (files.getFiles().size() > 0) {
        name = ((File)files.iterator().next()).getName();
      }
    }
    return name;
  }

  @Override
  public FileList2 getFiles() {
    return getSettings().getRootPaths();
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @NotNull
  public RootPathsConfig getSettings() {
    if (this.settings == null) {
      this.settings = new RootPathsConfig();
    }
    final RootPathsConfig settings = this.settings;
    return settings;
  }

  @Override
  public void writeTo(@NotNull final ValueWriter writer) throws DataException {
    writer.putString("name", this.name);
    // Writes the field directly rather than through getSettings, so the value may be null when the
    // settings were never created.
    writer.putPersistable("settings", this.settings);
  }

  @Override
  public void readFrom(@NotNull final ValueReader reader) throws DataException {
    this.name = reader.getString("name", this.name);
    this.settings = (RootPathsConfig)reader.getPersistable("settings", this.settings);
  }
}
