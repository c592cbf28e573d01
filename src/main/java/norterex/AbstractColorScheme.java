/*
 * Supplies commit-graph colors for an SWT view. initColors caches four display system colors. The
 * final getters then choose among those colors or defer to the subclass hooks pickColor,
 * pickDefaultColor and paintRow. The cached colors stay null until initColors runs, so any getter
 * that would return one of them throws IllegalStateException if it is called first. Disabled rows
 * and branches fall back to the background color, while enabled ones reach the subclass or the
 * highlight color.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractColorScheme implements CommitGraphColorScheme {

  /**
   * Cached by initColors. Returned for lanes when the hover flag is false, and by getForeground.
   */
  private Color foreground;

  /**
   * Cached by initColors. It is the fallback for disabled painting, disabled branches, refs with
   * the flag false, and getDefaultColor(false).
   */
  private Color background;

  /**
   * Cached by initColors. pickRefColor and getDefaultRefColor both return it, so by default an
   * enabled branch gets this color whether or not the hover flag is set.
   */
  private Color highlight;

  /**
   * Cached by initColors and read only by getRefColor when its flag is true.
   */
  private Color accent;

  @NotNull
  public abstract Color pickColor(@NotNull CommitGraphNode node, @NotNull ColorSource s);

  public abstract void paintRow(GraphEdge connector,
      List item,
      boolean placeholder,
      CommitDotStyleSink sink);

  @NotNull
  public abstract Color pickDefaultColor();

  @Override
  public void initColors(@NotNull Display observer)
  {
      if (observer == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          // System colors belong to the Display, so they are only looked up and stored here, not
          // created.
          this.foreground = observer.getSystemColor(25);
          this.background = observer.getSystemColor(33);
          this.highlight = observer.getSystemColor(27);
          this.accent = observer.getSystemColor(2);
      }
  }

  @Override
  public void dispose() {

  }

  @Override
  public final void paint(GraphEdge coordinate,
      List info,
      boolean override,
      boolean enabled,
      CommitDotStyleSink resource)
  {
      // The subclass paints first. For a disabled row the sink's color is then overwritten with
      // the background, so a subclass cannot keep its own color on disabled rows.
      this.paintRow(coordinate, info, override, resource);
      if (!enabled) {
          resource.setColor(this.background);
      }

  }

  @Override
  @NotNull
  public final Color getBranchColor(@NotNull CommitGraphNode node, boolean hover, boolean enabled)
  {
      if (node == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          if (!enabled) {
              Color color = this.background;
              if (color == null) {
                  throw new IllegalStateException(
                      String.format("@NotNull method must not return null"));
              }

              return color;
          } else {
              // pickRefColor is overridable and may return null, which the following check turns
              // into an IllegalStateException.
              Color color = this.pickRefColor(node, hover);
              if (color == null) {
                  throw new IllegalStateException(
                      String.format("@NotNull method must not return null"));
              } else {
                  return color;
              }
          }
      }
  }

  @Override
  @NotNull
  public final Color getLaneColor(@NotNull CommitGraphNode node, @NotNull ColorSource listener, boolean hover)
  {
      if (node == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (listener == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
          // For example, hover false returns the cached foreground without consulting pickColor;
          // only hover true reaches the subclass.
          if (!hover) {
              Color color = this.foreground;
              if (color == null) {
                  throw new IllegalStateException(
                      String.format("@NotNull method must not return null"));
              }

              return color;
          } else {
              Color color = this.pickColor(node, listener);
              if (color == null) {
                  throw new IllegalStateException(
                      String.format("@NotNull method must not return null"));
              } else {
                  return color;
              }
          }
      }
  }

  @Override
  @NotNull
  public final Color getRefColor(@NotNull CommitGraphNode node, boolean hover)
  {
      if (node == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          Color color = hover ? this.accent : this.background;
          if (color == null) {
              throw new IllegalStateException(
                  String.format("@NotNull method must not return null"));
          } else {
              return color;
          }
      }
  }

  @Override
  @NotNull
  public final Color getDefaultColor(boolean override)
  {
      // getDefaultColor(true) asks the subclass, while getDefaultColor(false) returns the cached
      // background.
      Color color = override ? this.pickDefaultColor() : this.background;
      if (color == null) {
          throw new IllegalStateException(
              String.format("@NotNull method must not return null"));
      } else {
          return color;
      }
  }

  @Override
  @NotNull
  public final Color getForeground()
  {
      Color color = this.foreground;
      if (color == null) {
          throw new IllegalStateException(
              String.format("@NotNull method must not return null"));
      } else {
          return color;
      }
  }

  /**
   * Protected hook used by getBranchColor for enabled branches. An override must not return null,
   * or getBranchColor throws.
   */
  protected Color pickRefColor(@NotNull CommitGraphNode node, boolean override)
  {
      if (node == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          return override ? this.highlight : this.getDefaultRefColor(node);
      }
  }

  @NotNull
  public Color getDefaultRefColor(@NotNull CommitGraphNode node)
  {
      if (node == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          Color color = this.highlight;
          if (color == null) {
              throw new IllegalStateException(
                  String.format("@NotNull method must not return null"));
          } else {
              return color;
          }
      }
  }
}
