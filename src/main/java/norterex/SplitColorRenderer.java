/*
 * Colors and pairs the connector between the split panel's left and right editors. Left-side
 * markers get their color from getForeground and right-side markers from getBackground. Each picks
 * the first of added, undoable or changed that holds and throws RegistrationException when none
 * does. Linked blocks map across to the other side through getLinked. The panes and the connector
 * are read from the owning panel on each call, so both panes must already exist.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

class SplitColorRenderer extends ConnectorUpdater {
  private final DiffColors colors;

  final AbstractPanel owner;

  @NotNull
  protected Color getForeground(@NotNull LineMarker track) {
    if (track == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (track.isAdded()) {
      Color color = colors.getAddedLineBackground();
      if (color == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return color;
    }
    if (track.canUndo()) {
      Color color = colors.getRemovedLineBackground();
      if (color == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return color;
    }
    if (track.isChanged()) {
      Color color = colors.getBackgroundColor();
      if (color == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return color;
    }
    // A marker that is none of added, undoable or changed has no color and is rejected here.
    throw new RegistrationException();
  }

  @NotNull
  protected Color getBackground(@NotNull LineMarker info) {
    if (info == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (info.isAdded()) {
      Color color = colors.getAddedSectionBackground();
      if (color == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return color;
    }
    if (info.canUndo()) {
      Color color = colors.getHeaderColor();
      if (color == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return color;
    }
    if (info.isChanged()) {
      Color color = colors.getModifiedSectionBackground();
      if (color == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return color;
    }
    throw new RegistrationException();
  }

  private SplitColorRenderer(AbstractPanel owner, DiffColors colors) {
    // Passes the fixed identifier left-right to ConnectorUpdater.
    super("left-right");
    this.owner = owner;
    this.colors = colors;
  }

  @NotNull
  protected DiffEditorBase buildPairs() {
    DiffEditorBase pane = owner.leftPane;
    if (pane == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return pane;
  }

  @NotNull
  protected DiffEditorBase getRightPane() {
    DiffEditorBase pane = owner.rightPane;
    if (pane == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return pane;
  }

  @Override
  protected ConnectorControl getConnector() {
    // May be null, because the panel creates the connector only while it is collapsed and disposes
    // of it when it is split.
    return owner.panel.getDetail();
  }

  @NotNull
  protected LinkedBlock mapLeftSelection(@NotNull LinkedBlock issue) {
    if (issue == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LinkedBlock other = issue.getLinked();
    if (other == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return other;
  }

  @NotNull
  protected LinkedBlock mapRightSelection(@NotNull LinkedBlock issue) {
    if (issue == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LinkedBlock other = issue.getLinked();
    if (other == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return other;
  }

  @Override
  @NotNull
  protected ChainItem mapRight(@NotNull ChainItem link) {
    if (link == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LinkedBlock other = mapRightSelection((LinkedBlock) link);
    if (other == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return other;
  }

  @Override
  @NotNull
  protected ChainItem mapLeft(@NotNull ChainItem value) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LinkedBlock other = mapLeftSelection((LinkedBlock) value);
    if (other == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return other;
  }

  @Override
  @NotNull
  protected AbstractHistoryPanel rightPane() {
    DiffEditorBase pane = getRightPane();
    if (pane == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return pane;
  }

  @Override
  @NotNull
  protected AbstractHistoryPanel leftPane() {
    DiffEditorBase pane = buildPairs();
    if (pane == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return pane;
  }

  @Override
  @NotNull
  protected Color rightColor(@NotNull Undoable record) {
    if (record == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    Color color = getBackground((LineMarker) record);
    if (color == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return color;
  }

  @Override
  @NotNull
  protected Color leftColor(@NotNull Undoable record) {
    if (record == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    Color color = getForeground((LineMarker) record);
    if (color == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return color;
  }

  /**
   * The split panel argument is accepted here but never passed on, and construction goes through
   * the private constructor.
   */
  SplitColorRenderer(AbstractPanel owner, DiffColors colors, SplitPanel splitPanel) {
    this(owner, colors);
  }
}
