/*
 * Callback that AbstractProjectStateCache.forEachEntry calls once per map entry, passing the
 * directory and its state.
 */
package norterex;

import java.io.File;

public interface FileStateVisitor
{
  void visit( File file, Object state );
}
