package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Takes a node and two file lists and may return a summary of hidden files, or null.
 */
public interface FileCollector {
  @Nullable
  HiddenFilesSummary collectFiles(@Nullable Object node, List files, List otherFiles);
}
