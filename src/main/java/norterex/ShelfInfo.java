/*
 * An immutable record of one shelf: its display name, the file it was found in and that file's
 * modification time as passed in.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ShelfInfo
{
  private final String name;
  private final File file;
  /**
   * ShelveManager fills this from File.lastModified, in milliseconds.
   */
  private final long lastModified;

  public ShelfInfo(@NotNull String name, @NotNull File file, long lastModified)
  {
    this.name = name;
    this.file = file;
    this.lastModified = lastModified;
  }

  public String getName()
  {
    return this.name;
  }

  public long getLastModified()
  {
    return this.lastModified;
  }
}
