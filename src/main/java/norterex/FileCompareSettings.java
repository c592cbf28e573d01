/*
 * Holds an ordered list of FileComparators and returns the first whose pattern matches a file
 * name, falling back to a separate built-in comparator. register makes the persistable types known
 * to a registry. writeTo and readFrom store the list under one key, and readFrom builds a single
 * entry from an older standalone command when no list is stored.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class FileCompareSettings implements Persistable {
  private final ObservableItemList comparators = new ObservableItemList();
  /**
   * Returned when no list entry matches; it is built-in and is never written by writeTo.
   */
  private final FileComparator defaultComparator = new FileComparator();

  public static void register(@NotNull DefaultRegistry registry) {
    if (registry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // FileComparator is registered with its class and constructor; CompareEditorSettings
      // registers its own types.
      registry.register("FileComparator", FileComparator.class, FileComparator::new);
      CompareEditorSettings.register(registry);
      registry.register("FileCompareSettings", FileCompareSettings::new);
    }
  }

  /**
   * On macOS the list starts with an image viewer entry that runs /usr/bin/open with the file
   * variable. On every platform it then gets a default comparator with pattern "*" and the
   * built-in type.
   */
  public FileCompareSettings() {
    if (Platform2.isMac()) {
      FileComparator imageComparator = new FileComparator();
      imageComparator.setFilePattern("*.gif, *.png, *.jpg");
      imageComparator.setExternalViewer();
      imageComparator.getExternalCompare().setCommand("/usr/bin/open");
      imageComparator.getExternalCompare().setParameters(FileComparator.fileKey.getName());
      this.comparators.add(imageComparator);
    }

    this.comparators.add(new FileComparator());
  }

  @NotNull
  ObservableItemList getComparators() {
    ObservableItemList result = this.comparators;
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return result;
    }
  }

  /**
   * The name's case is normalized once before matching, and list order decides priority because
   * the first match is returned.
   */
  @NotNull
  public FileComparator findComparator(@NotNull String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      String normalizedName = PathUtils.normalizeCase(fileName);
      Iterator iterator = this.comparators.iterator();

      FileComparator comparator;
      do {
        if (!iterator.hasNext()) {
          comparator = this.defaultComparator;
          if (comparator == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
          } else {
            return comparator;
          }
        }

        comparator = (FileComparator)iterator.next();
      } while(!comparator.matchesFile(normalizedName));

      if (comparator == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return comparator;
      }
    }
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      writer.putList("fileComparators", this.comparators);
    }
  }

  /**
   * When the list stays empty after reading, the older keys are checked; useExternal only decides
   * whether the migrated entry is an external diff or built-in.
   */
  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      reader.getList("fileComparators", this.comparators);
      // no stored list: take over the older single external compare setting
      if (this.comparators.isEmpty()) {
        boolean useExternal = reader.getBoolean("useExternalCompare", false);
        ToolCommand command = (ToolCommand)reader.getPersistable("externalFileCompare", (Persistable)null);
        // Without a stored command nothing is added, and lookups then fall back to
        // defaultComparator.
        if (command != null) {
          this.comparators.add(FileComparator.ofExternal(command, useExternal));
        }
      }

    }
  }
}
