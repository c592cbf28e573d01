/*
 * Listener wrapper that records the path from each line starting with "Would remove ", then passes
 * every line on unchanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class WouldRemoveCollector extends DelegatingCommandListener
{
  final List removedPaths = new ArrayList();

  public WouldRemoveCollector(final CommandListener wrapped)
  {
    super(wrapped);
  }

  @Override
  public void printStdout(@NotNull final String line)
  {
    if (line.startsWith("Would remove "))
    {
      // For example, "Would remove out/a.txt" records "out/a.txt".
      removedPaths.add(line.substring("Would remove ".length()));
    }

    super.printStdout(line);
  }
}
