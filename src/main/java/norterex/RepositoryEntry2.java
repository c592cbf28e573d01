package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Named entry for a list of root files. Reading it also restores the root settings
 * of each file into the repository manager.
 */
public final class RepositoryEntry2 implements FileSource {

  private final RootSettingsSetOwner repository;

  private @Nullable String name;
  private @Nullable RootPathsConfig settings;

  public RepositoryEntry2(@Nullable RootSettingsSetOwner repository) {
    this.repository = repository;
  }

  @Override
  public String getName() {
    // The name is computed once from the first root file and then kept; with no root files it
    // stays null and is retried on the next call.
    if (name == null) {
      final FileList2 files = getFiles();
      if (files.getFiles().size() > 0) {
        name = ((File) files.iterator().next()).getName();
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
    return true;
  }

  /**
   * Never returns null: an empty config is created on first use, so getFiles and getName work
   * before readFrom.
   */
  public @NotNull RootPathsConfig getSettings() {
    if (settings == null) {
      // Lazy initialization of settings.
      settings = new RootPathsConfig();
    }
    return settings;
  }

  @Override
  public void writeTo(@NotNull ValueWriter rx) {
  }

  @Override
  public void readFrom(@NotNull ValueReader rv) throws DataException {
    name = rv.getString("name", name);
    settings = (RootPathsConfig) rv.getPersistable("settings", settings);

    // Root settings are only restored when a repository manager was given; otherwise only name and
    // settings are read.
    if (repository != null) {
      for (File file : (Iterable<File>) getFiles()) {
        // Each root's settings are stored under a key made from "root-" and the file path, e.g.
        // "root-/work/app"; roots without a stored entry are skipped and keep their current
        // settings.
        RepositorySettings3 rootSettings = (RepositorySettings3) rv.getPersistable("root-" + file.getPath(), null);
        if (rootSettings == null) continue;
        repository.getRootSettingsSet().addRootSettings(file, rootSettings);
      }
    }
  }
}
