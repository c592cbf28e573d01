/*
 * Maps repository root directories to their RootConfig, with every method synchronized on the map
 * holder. getRootSettings creates and stores a config for any unknown root, so lookups also add
 * entries. writeTo stores the roots as a sorted list under "roots" and then each config under
 * "root-" plus its path. readFrom merges rather than replaces: it updates the roots in the stored
 * list and leaves any other roots already in the map.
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

public final class RootSettingsMap
implements Persistable
{
  private final Map settingsByRoot = new HashMap();

  /**
   * Returns a read-only view of the live key set, not a copy, so later changes to the map show
   * through it.
   */
  public synchronized Set getRoots() {
    return Collections.unmodifiableSet(settingsByRoot.keySet());
  }

  public synchronized RootConfig getRootSettings(@NotNull File paramFile) {
    if (paramFile == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    RootConfig localRootConfig = (RootConfig)settingsByRoot.get(paramFile);
    // The first lookup for a file creates and keeps an empty config for it.
    if (localRootConfig == null) {
      localRootConfig = new RootConfig();
      settingsByRoot.put(paramFile, localRootConfig);
    }
    return localRootConfig;
  }

  public synchronized void removeRoots(ObjectMatcher paramRootMatcher) {
    // Drops every entry whose File key the matcher accepts.
    settingsByRoot.entrySet().removeIf((localEntry) -> (paramRootMatcher.matches(((Map.Entry)localEntry).getKey())));
  }

  @Override
  public synchronized void writeTo(@NotNull ValueWriter paramValueWriter)
    throws DataException
  {
    if (paramValueWriter == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    List localList = new ArrayList(settingsByRoot.keySet());
    // Sorting by File's natural order keeps the written order the same for the same set of roots.
    Collections.sort(localList);
    SettingsCodec.writeFileList(paramValueWriter, "roots", localList);
    for (File localFile : (List<File>)localList) {
      RootConfig localRootConfig = (RootConfig)settingsByRoot.get(localFile);
      // The key depends on the exact path string, so readFrom must build it the same way to find
      // the entry.
      paramValueWriter.putPersistable("root-" + localFile.getPath(), localRootConfig);
    }
  }

  @Override
  public synchronized void readFrom(@NotNull ValueReader paramValueReader)
    throws DataException
  {
    if (paramValueReader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    for (File localFile : (List<File>)SettingsCodec.readFileList(paramValueReader, "roots")) {
      // An existing config for the same file is the fallback, and the result replaces the map
      // entry.
      RootConfig localRootConfig = (RootConfig)paramValueReader.getPersistable("root-" + localFile.getPath(), (Persistable)settingsByRoot.get(localFile));
      settingsByRoot.put(localFile, localRootConfig);
    }
  }
}
