/*
 * Contract for commit-graph coloring. initColors must run before any color getter, paint styles
 * one row through a sink, and dispose releases what the scheme holds. AbstractColorScheme
 * implements the getters in terms of cached system colors.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public interface CommitGraphColorScheme {

  void initColors(@NotNull Display incoming);

  void dispose();

  void paint(GraphEdge coordinate,
      List info,
      boolean override,
      boolean enabled,
      CommitDotStyleSink resource);

  @NotNull
  Color getBranchColor(@NotNull CommitGraphNode node, boolean hover, boolean enabled);

  @NotNull
  Color getLaneColor(@NotNull CommitGraphNode node, @NotNull ColorSource listener, boolean hover);

  @NotNull
  Color getRefColor(@NotNull CommitGraphNode node, boolean hover);

  @NotNull
  Color getDefaultColor(boolean override);

  @NotNull
  Color getForeground();
}
