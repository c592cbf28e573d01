/*
 * Immutable holder that pairs a file with a name; either value may be null and is returned exactly
 * as given.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class FileNamePair {
  private final File file;
  private final String name;

  public FileNamePair(@Nullable File file, @Nullable String name) {
    this.file = file;
    this.name = name;
  }

  @Nullable
  public File getFile() {
    return file;
  }

  @Nullable
  public String getName() {
    return name;
  }
}
