package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Node entry: the size and modification time of the file a node stands for.
 */
public interface NodeEntry extends DatedProjectNode {
  /**
   * The file's length in bytes.
   */
  long getLength();

  /**
   * The file's last modification, or null when unknown.
   */
  @Nullable
  Date getModified();
}
