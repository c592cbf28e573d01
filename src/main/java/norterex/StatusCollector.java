package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every status collector: sorts the files of a tree node into the shown and the hidden
 * ones, as the subclass classifies them.
 */
public abstract class StatusCollector {

  /**
   * Tells whether a file node, with its change if any, is shown, or why it is hidden.
   */
  @NotNull
  protected abstract Visibility classify(@NotNull Object node, @Nullable Object change);

  /**
   * Puts the file objects of the node, and with recursive those of the nodes below it, into files
   * when shown and all of them into allFiles, the secondary files that a filter searches and whose
   * count the status line sets against the rows it shows. For each node context of those files,
   * relativeLabels gets a map from file name to the file's directory relative to the node.
   *
   * @return how many files are hidden, and why; null when none is
   */
  @Nullable
  public final HiddenFilesSummary collect(@NotNull StatusTreeNode node, @NotNull List files, @NotNull List allFiles, boolean recursive,
                                          @NotNull Map relativeLabels) {
    final int[] counts = new int[Visibility.values().length];
    collect(node, node.getNodeName(), files, allFiles, recursive, relativeLabels, counts);
    return HiddenFilesSummary.create(counts[Visibility.invisible_modified.ordinal()], counts[Visibility.invisible_unchanged.ordinal()],
                                     counts[Visibility.invisible_ignored.ordinal()]);
  }

  /**
   * The same as collect.
   */
  @Nullable
  public final HiddenFilesSummary apply(@NotNull StatusTreeNode node, @NotNull List files, @NotNull List allFiles, boolean recursive,
                                        @NotNull Map relativeLabels) {
    return collect(node, files, allFiles, recursive, relativeLabels);
  }

  private void collect(@NotNull StatusTreeNode node, @NotNull UnixPath start, @NotNull List files, @NotNull List allFiles, boolean recursive,
                       @NotNull Map relativeLabels, @NotNull int[] counts) {
    final Object change = node.getNodeObject();
    // Only nodes of a repository have project nodes as files, and so relative labels.
    final boolean labeled = node.getFileKey() != null;
    final UnixPath relative = node.getNodeName().relativeTo(start);
    for (Object file : node.getChildObjects()) {
      final Visibility visibility = classify(file, change);
      if (visibility == Visibility.visible) {
        files.add(file);
      }
      else {
        counts[visibility.ordinal()]++;
      }
      allFiles.add(file);
      if (labeled && relative != null) {
        final DatedProjectNode projectNode = (DatedProjectNode)file;
        final Map labels = (Map)relativeLabels.computeIfAbsent(projectNode.getNodeContext().getRef(), key -> new HashMap());
        labels.put(projectNode.getModelPath().getName(), relative.toRelativeString());
      }
    }
    if (recursive) {
      for (Object child : node.getChildren()) {
        collect((StatusTreeNode)child, start, files, allFiles, true, relativeLabels, counts);
      }
    }
  }
}
