package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Project node with a flagged marker.
 */
public interface ProjectFlagged extends ItemDetail, ProjectInfoProvider, DatedProjectNode {

  boolean isFlagged();

  /**
   * The entry's timestamp; -1 when it has none.
   */
  long getTimestamp();

  /**
   * The file's last modification; null when it is not known.
   */
  @Nullable
  Date getLastModified();

}
