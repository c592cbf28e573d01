package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * A file entry's type and metadata. getPath and getLinkTarget may return null.
 */
public interface FileNode {
  FileSystemEntryType getType();

  @Nullable
  Path getPath();

  boolean isExecutable();

  boolean exists();

  @Nullable
  String getLinkTarget();

  long getSize();

  long getLastModified();

  long getCtime();
}
