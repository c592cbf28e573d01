/*
 * Chooses colors and inline styles for one side of a diff view, swapping added and removed colors
 * by the leftSide flag. Each call reads the line's DiffItem from the document, unwraps its
 * DiffNode and that node's ChangeKind, and maps the kind to a color from the ColorScheme2 held by
 * the base class. getForeground and the two line color methods return null for lines with no item.
 * The first and last line of a group also consult another node from the NodeResolver2, firstOf for
 * the first line and nextOf for the last.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffColorizer extends DefaultColorScheme {
  private final boolean leftSide;
  private final NodeResolver2 resolver;

  DiffColorizer(boolean leftSide, @NotNull NodeResolver2 resolver, @NotNull ColorScheme2 colors) {
    super(colors);
    this.leftSide = leftSide;
    this.resolver = resolver;
  }

  @NotNull
  public DiffItem findNearestBlock(int index, DiffDocument document) {
    for (int i = index; i >= 0; i--) {
      DiffItem node = (DiffItem)document.getLineObject(i);
      if (node != null) {
        return new DiffItem((DiffNode)node.getValue());
      }
    }

    for (int i = index + 1; i < document.getLineCount(); i++) {
      DiffItem node2 = (DiffItem)document.getLineObject(i);
      if (node2 != null) {
        return new DiffItem((DiffNode)node2.getValue());
      }
    }

    throw new RegistrationException();
  }

  @Override
  @Nullable
  public Color getForeground(int index, DiffDocument document, boolean selected, boolean focused, boolean active) {
    DiffItem baseItem = (DiffItem)document.getLineObject(index);
    if (baseItem == null) return null;

    // The base scheme's color wins; the kind-based choice below applies only when it returns null.
    Color color = super.getForeground(index, document, selected, focused, active);
    if (color != null) return color;

    final DiffNode node = (DiffNode)baseItem.getValue();
    final ChangeKind kind = (ChangeKind)node.getItem();

    if (kind.canRedo()) return this.getBlockColor(selected);

    if (kind.isAdded()) {
      return leftSide ? ((ColorScheme2)colors).getAddedLineBackground() : ((ColorScheme2)colors).getRemovedLineBackground();
    } else if (kind.canUndo()) {
      return leftSide ? ((ColorScheme2)colors).getRemovedLineBackground() : ((ColorScheme2)colors).getAddedLineBackground();
    } else if (kind.isChanged()) {
      // A changed or conflicted line is tinted as a whole only when it has no child highlights;
      // with children, getDecorations colors the parts and this returns null.
      return baseItem.getChildren() == null ? ((ColorScheme2)colors).getBackgroundColor() : null;
    } else if (kind.isConflicted()) {
      return baseItem.getChildren() == null ? ((ColorScheme2)colors).getPrimaryBackground() : null;
    } else {
      return null;
    }
  }

  @Override
  @Nullable
  public Color getLineBackground(int i, DiffDocument document, boolean focused) {
    DiffItem baseItem = (DiffItem)document.getLineObject(i);
    if (baseItem == null) return null;

    final DiffNode node = (DiffNode)baseItem.getValue();
    // Only the first line of a group gets a color; when the firstOf partner exists and is not
    // canRedo, the partner's kind picks the color, otherwise the node's own kind does through
    // getColorForNode.
    if (baseItem.startsNewGroup(document, i)) {
      DiffNode otherNode = (DiffNode)resolver.firstOf(node);
      if (otherNode != null && !((ChangeKind)otherNode.getItem()).canRedo()) {
        if (((ChangeKind)otherNode.getItem()).isConflicted()) {
          return ((ColorScheme2)colors).getPrimaryBackgroundHighlight();
        } else {
          return leftSide ? ((ColorScheme2)colors).getHeaderColor() : ((ColorScheme2)colors).getAddedSectionBackground();
        }
      } else {
        return this.getColorForNode(node);
      }
    } else {
      return null;
    }
  }

  @Override
  @Nullable
  public Color getLineForeground(int index, DiffDocument document, boolean focused) {
    DiffItem baseItem = (DiffItem)document.getLineObject(index);
    if (baseItem == null) return null;

    final DiffNode diffNode = (DiffNode)baseItem.getValue();
    // Mirror of getLineBackground for the last line of a group, using resolver.nextOf instead of
    // firstOf.
    if (baseItem.endsGroup(document, index)) {
      DiffNode otherNode = (DiffNode)resolver.nextOf(diffNode);
      if (otherNode != null && !((ChangeKind)otherNode.getItem()).canRedo()) {
        if (((ChangeKind)otherNode.getItem()).isConflicted()) {
          return ((ColorScheme2)colors).getPrimaryBackgroundHighlight();
        } else {
          return this.leftSide ? ((ColorScheme2)colors).getHeaderColor() : ((ColorScheme2)colors).getAddedSectionBackground();
        }
      } else {
        return this.getColorForNode(diffNode);
      }
    } else {
      return null;
    }
  }

  @Override
  @NotNull
  public List getDecorations(int index, DiffDocument document) {
    DiffItem base = (DiffItem)document.getLineObject(index);
    if (base == null) {
      return Collections.emptyList();
    } else {
      final List highlights = base.getChildren();
      if (highlights == null) {
        return Collections.emptyList();
      } else {
        final DiffNode diffNode = (DiffNode)base.getValue();
        final ChangeKind kin = (ChangeKind)diffNode.getItem();
        // Inline styles are built only for changed or conflicted lines; added and removed lines
        // are colored whole by getForeground.
        if (!kin.isChanged() && !kin.isConflicted()) {
          return Collections.emptyList();
        } else {
          ArrayList list = new ArrayList(highlights.size());
          for (HistoryLine highlight : (List<HistoryLine>)highlights) {
            final int from = highlight.getStart();
            final int to = highlight.getEnd();
            final SegmentBuilder segmentBuilder = highlight.getOwner().getParent();
            // On the left, l1 is the parent builder's extent and l2 the highlight's length; the
            // right side swaps them, so the tests below read the same on both sides.
            final int l1 = leftSide ? segmentBuilder.getExtent() : highlight.getLength();
            final int l2 = leftSide ? highlight.getLength() : segmentBuilder.getExtent();
            Color fg, bg;
            // A zero l2 takes removed colors and a zero l1 added colors; e.g. on the left a
            // highlight of length 0 under a builder of extent 5 gives l1 5 and l2 0, so header
            // foreground on removed background. Both nonzero gives the plain background color for
            // both.
            if (l2 == 0) {
              fg = leftSide ? ((ColorScheme2)colors).getHeaderColor() : ((ColorScheme2)colors).getRemovedLineBackground();
              bg = ((ColorScheme2)colors).getRemovedLineBackground();
            } else if (l1 == 0) {
              fg = leftSide ? ((ColorScheme2)colors).getAddedLineBackground() : ((ColorScheme2)colors).getAddedSectionBackground();
              bg = ((ColorScheme2)colors).getAddedLineBackground();
            } else {
              fg = bg = ((ColorScheme2)colors).getBackgroundColor();
            }
            final boolean isHigh = highlight.isPrimary();
            list.add(new LineStyle(
              from,
              to,
              fg,
              bg,
              isHigh
            ));
          }

          return list;
        }
      }
    }
  }

  @Override
  public boolean isHighlighting() {
    return true;
  }

  /**
   * Maps a kind to a block color, swapping added and removed by side; a kind matching none of the
   * tests gives null.
   */
  @Nullable
  private Color getColorForNode(DiffNode node) {
    final ChangeKind kind = (ChangeKind)node.getItem();
    if (kind.isAdded()) {
      return leftSide ? ((ColorScheme2)colors).getAddedSectionBackground() : ((ColorScheme2)colors).getHeaderColor();
    } else if (kind.canUndo()) {
      return leftSide ? ((ColorScheme2)colors).getHeaderColor() : ((ColorScheme2)colors).getAddedSectionBackground();
    } else if (kind.isChanged()) {
      return ((ColorScheme2)colors).getModifiedSectionBackground();
    } else {
      return kind.isConflicted() ? ((ColorScheme2)colors).getPrimaryBackgroundHighlight() : null;
    }
  }

  @Override
  @NotNull
  public Object getMarker(int index, DiffDocument document) {
    // The marker is the nearest block's item, so a line without an item shares the marker of the
    // block above it, or below when none is above.
    return this.findNearestBlock(index, document);
  }
}
