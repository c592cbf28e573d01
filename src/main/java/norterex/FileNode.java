package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * A file entry's type and metadata. getLinkTarget may return null.
 */
public interface FileNode {
  FileType2 getKind();

  @Nullable
  Path getLinkTarget();

  boolean isSymbolicLink();

  boolean exists();

  String getFileName();

  long getSize();

  long getLastModified();

  long getLastAccess();
}
