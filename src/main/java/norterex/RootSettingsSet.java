/*
 * Maps repository root directories to their RepositorySettings3 and persists the whole map. Every
 * public method is synchronized on the instance. writeTo stores a sorted "roots" list plus one
 * "root-<path>" section per root. readFrom reads that list back and loads each section, reusing an
 * existing in-memory object as the default.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RootSettingsSet implements Persistable {

  private final Map settingsByRoot = new HashMap();

  /**
   * Read-only view of the live key set, so it also reflects roots added later.
   */
  public synchronized Set getRoots() {
    return Collections.unmodifiableSet(this.settingsByRoot.keySet());
  }

  public synchronized RepositorySettings3 getRootSettings(
      @NotNull File file) {
    if (file == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // An unknown root gets a new empty settings object that is stored immediately, so two calls
      // for equal File keys return the same instance.
      RepositorySettings3 settings = (RepositorySettings3) this.settingsByRoot.get(file);

      if (settings == null) {
        settings = new RepositorySettings3();
        this.settingsByRoot.put(file, settings);
      }

      return settings;
    }
  }

  /**
   * Keeps an existing entry: a second add for the same root is ignored, and the settings passed in
   * are dropped.
   */
  public synchronized void addRootSettings(File rootFile, RepositorySettings3 repositorySettings) {
    if (this.settingsByRoot.get(rootFile) != null) {
      return;
    }

    this.settingsByRoot.put(rootFile, repositorySettings);
  }

  public synchronized void removeMatching(ObjectMatcher matcher) {
    // Removes every root whose File the matcher accepts. Removal goes through the entry-set view,
    // so it changes the map itself.
    this.settingsByRoot.entrySet().removeIf(entry -> matcher.matches(((Map.Entry) entry).getKey()));
  }

  @Override
  public synchronized void writeTo(@NotNull ValueWriter writer) throws DataException {
    if (writer == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    List files = new ArrayList(this.settingsByRoot.keySet());
    // Sorting by the natural order of File keeps the stored order stable between saves, for
    // example /a before /b.
    Collections.sort(files);

    SettingsCodec.writeFileList(writer, "roots", files);
    for (File file : (List<File>) files) {
      RepositorySettings3 settings = (RepositorySettings3) this.settingsByRoot.get(file);
      // The section key is "root-" plus the path, for example "root-/work/repo". readFrom builds
      // the same key.
      writer.putPersistable("root-" + file.getPath(), settings);
    }

  }

  @Override
  public synchronized void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    List<File> roots = (List<File>) SettingsCodec.readFileList(reader, "roots");

    for (File root : roots) {
      // The current settings for the root, or null for a root not yet in the map, serve as the
      // default. Roots already in the map but absent from the stored list are left in place.
      RepositorySettings3 settings = (RepositorySettings3) reader
          .getPersistable("root-" + root.getPath(), (Persistable)this.settingsByRoot.get(root));

      this.settingsByRoot.put(root, settings);
    }

  }


}
