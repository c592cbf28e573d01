package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The refs a log rewrite works on, handed to log plugins: the branch heads and the plugin
 * information registered for single commits.
 */
public interface RefDatabase {

  /** Returns the commit (TextSource2) of each branch head, keyed by BranchName. */
  @NotNull
  Map getBranchHeads();

  /** Returns the plugin information (PluginInfo) registered for each commit (TextSource2). */
  @NotNull
  Map getPluginInfos();
}
