/*
 * Receives requests to open a non-null file with an optional view target and a reset flag, and
 * changes of the view target.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileOpenListener
{
  void open( @NotNull File file, @Nullable ViewTarget options, boolean reset );
  void onTargetChanged( ViewTarget target );
}
