/*
 * Named reference that adds an optional file and an optional label to the inherited name; all
 * three are fixed at construction and returned unchanged.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedFileRef extends NamedBase{
  private final File file;
  private final String label;

  public NamedFileRef(@NotNull String name, @Nullable File file, @Nullable String label) {
    super(name);
    this.file = file;
    this.label = label;
  }

  @Nullable
  public File getFile() {
    return file;
  }

  @Nullable
  public String getLabel() {
    return label;
  }
}
