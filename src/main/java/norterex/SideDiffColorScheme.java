/*
 * Line coloring for one side of a diff view, with the side given by leftSide. For each line it
 * takes the TextBlockWrapper the document stores there and picks colors from the wrapped block's
 * LineMarker, most of them as pairs that swap between the two sides. The first and last lines of a
 * group get edge colors that depend on whether the highlight lookup has a neighbor for the block.
 * Inner-line children become LineStyle ranges. Subclasses supply the LineLabelProvider that gives
 * line backgrounds and adjusts the computed foreground.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class SideDiffColorScheme extends DefaultColorScheme {
    /**
     * Selects one color of each pair; most pairs are swapped between the left and the right side.
     */
    private final boolean leftSide;
    private final NodeResolver2 highlightLookup;

    protected SideDiffColorScheme(boolean leftSide, @NotNull NodeResolver2 highlightLookup, @NotNull DiffColors colors) {
        super(colors);
        if (highlightLookup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (colors == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.leftSide = leftSide;
            this.highlightLookup = highlightLookup;
        }
    }

    @Override
    @Nullable
    public final Color getBackground(int lineIndex, DiffDocument document) {
        // Delegates to the subclass's label provider, passing this scheme's colors.
        return this.getColorScheme().getBackground(lineIndex, this.colors);
    }

    @Override
    @Nullable
    public final Color getForeground(int lineIndex, DiffDocument document, boolean side2, boolean isSelected, boolean isCurrentLine) {
        // The marker-based color is worked out first and the label provider may then adjust it for
        // the line; resolveColor gives null for lines without a block.
        Color background = this.resolveColor(lineIndex, document, side2, isSelected, isCurrentLine);
        return this.getColorScheme().adjustBackground(lineIndex, background, this.colors);
    }

    @NotNull
    protected abstract LineLabelProvider getColorScheme();

    @NotNull
    public TextBlockWrapper findNearestHunk(int lineIndex, DiffDocument document) {
        int i;
        TextBlockWrapper item;
        for(i = lineIndex; i >= 0; --i) {
            item = (TextBlockWrapper)document.getLineObject(i);
            if (item != null) {
                TextBlockWrapper block = new TextBlockWrapper((LinkedBlock)item.getValue());
                if (block == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                }

                return block;
            }
        }

        for(i = lineIndex + 1; i < document.getLineCount(); ++i) {
            item = (TextBlockWrapper)document.getLineObject(i);
            if (item != null) {
                TextBlockWrapper block = new TextBlockWrapper((LinkedBlock)item.getValue());
                if (block == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                }

                return block;
            }
        }

        throw new RegistrationException();
    }

    @Override
    @Nullable
    public Color getLineForeground(int lineIndex, DiffDocument document, boolean side2) {
        // Colors only the first line of a group: if the highlight lookup has a first item for the
        // block, the side's edge color is used, otherwise the marker-based fallback.
        TextBlockWrapper item = (TextBlockWrapper)document.getLineObject(lineIndex);
        if (item == null) {
            return null;
        } else {
            LinkedBlock block = (LinkedBlock)item.getValue();
            if (item.startsNewGroup(document, lineIndex)) {
                if (this.highlightLookup.firstOf(block) != null) {
                    return this.leftSide ? ((DiffColors)this.colors).getAddedSectionBackground() : ((DiffColors)this.colors).getHeaderColor();
                } else {
                    return this.getFallbackColor(block);
                }
            } else {
                return null;
            }
        }
    }

    @Override
    @Nullable
    public Color getLineBackground(int lineIndex, DiffDocument document, boolean side2) {
        // Mirrors getLineForeground for the last line of a group, checking the lookup's next item
        // instead.
        TextBlockWrapper item = (TextBlockWrapper)document.getLineObject(lineIndex);
        if (item == null) {
            return null;
        } else {
            LinkedBlock block = (LinkedBlock)item.getValue();
            if (item.endsGroup(document, lineIndex)) {
                if (this.highlightLookup.nextOf(block) != null) {
                    return this.leftSide ? ((DiffColors)this.colors).getAddedSectionBackground() : ((DiffColors)this.colors).getHeaderColor();
                } else {
                    return this.getFallbackColor(block);
                }
            } else {
                return null;
            }
        }
    }

    @Override
    @NotNull
    public List getDecorations(int lineIndex, DiffDocument document) {
        TextBlockWrapper item = (TextBlockWrapper)document.getLineObject(lineIndex);
        List list1;
        // A line without a block, or a block without children, gets an empty list.
        if (item == null) {
            list1 = Collections.emptyList();
            if (list1 == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return list1;
            }
        } else {
            list1 = item.getChildren();
            if (list1 == null) {
                list1 = Collections.emptyList();
                if (list1 == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                } else {
                    return list1;
                }
            } else {
                List styles = new ArrayList(list1.size());
                // Left uses the added-section and added-line colors where right uses the header
                // and removed-line colors; unequalColor takes the other line color of the pair.
                Color headerColor = this.leftSide ? ((DiffColors)this.colors).getAddedSectionBackground() : ((DiffColors)this.colors).getHeaderColor();
                Color addedColor = this.leftSide ? ((DiffColors)this.colors).getAddedLineBackground() : ((DiffColors)this.colors).getRemovedLineBackground();
                Color unequalColor = this.leftSide ? ((DiffColors)this.colors).getRemovedLineBackground() : ((DiffColors)this.colors).getAddedLineBackground();

                for (HistoryLine line : (List<HistoryLine>) list1) {
                    Color fg;
                    Color bg;
                    // An empty range (start equals end) gets the header and added pair; a range
                    // whose owner's parent segment has minimum start equal to maximum end gets
                    // unequalColor for both; any other range gets the plain background.
                    if (line.getStart() == line.getEnd()) {
                        fg = headerColor;
                        bg = addedColor;
                    } else {
                        SegmentBuilder segment = line.getOwner().getParent();
                        if (segment.getMinStart() == segment.getMaxEnd()) {
                            fg = unequalColor;
                            bg = unequalColor;
                        } else {
                            fg = bg = ((DiffColors)this.colors).getBackgroundColor();
                        }
                    }

                    // Each child's range and isPrimary flag are kept as they are.
                    styles.add(new LineStyle(line.getStart(), line.getEnd(), fg, bg, line.isPrimary()));
                }

                if (styles == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                } else {
                    return styles;
                }
            }
        }
    }

    @Override
    public boolean isHighlighting() {
        return true;
    }

    @Override
    @Nullable
    public String getHoverText(QStyledText view, int lineIndex, boolean enabled) {
        // Uses the line's own text as hover only when enabled, passed through
        // TextUtils.emptyToNull.
        return enabled ? TextUtils.emptyToNull(view.getLineText(lineIndex)) : null;
    }

    @Nullable
    private Color resolveColor(int lineIndex, DiffDocument document, boolean side2, boolean isSelected, boolean isCurrentLine) {
        TextBlockWrapper item = (TextBlockWrapper)document.getLineObject(lineIndex);
        if (item == null) {
            return null;
        } else if (isSelected && isCurrentLine && ((DiffColors)this.colors).isSpecialEnabled()) {
            return ((DiffColors)this.colors).getSpecialColor();
        } else {
            LinkedBlock block = (LinkedBlock)item.getValue();
            LineMarker marker = (LineMarker)block.getMarker();
            // Only unchanged lines offer redo (see LineMarker); side2 picks the changed color,
            // otherwise the unchanged color.
            if (marker.canRedo()) {
                return side2 ? ((DiffColors)this.colors).getChangedColor() : ((DiffColors)this.colors).getUnchangedColor();
            } else if (marker.isAdded()) {
                return this.leftSide ? ((DiffColors)this.colors).getRemovedLineBackground() : ((DiffColors)this.colors).getAddedLineBackground();
            } else if (marker.canUndo()) {
                return this.leftSide ? ((DiffColors)this.colors).getAddedLineBackground() : ((DiffColors)this.colors).getRemovedLineBackground();
            } else if (marker.isChanged()) {
                // A changed block without children gets the plain background; with children, side2
                // chooses as for unchanged lines.
                List list = item.getChildren();
                if (list == null) {
                    return ((DiffColors)this.colors).getBackgroundColor();
                } else {
                    return side2 ? ((DiffColors)this.colors).getChangedColor() : ((DiffColors)this.colors).getUnchangedColor();
                }
            } else {
                throw new RegistrationException(Debug.describe(marker));
            }
        }
    }

    @Nullable
    private Color getFallbackColor(LinkedBlock block) {
        LineMarker marker = (LineMarker)block.getMarker();
        if (marker.isAdded()) {
            return this.leftSide ? ((DiffColors)this.colors).getHeaderColor() : ((DiffColors)this.colors).getAddedSectionBackground();
        } else if (marker.canUndo()) {
            return this.leftSide ? ((DiffColors)this.colors).getAddedSectionBackground() : ((DiffColors)this.colors).getHeaderColor();
        } else {
            return marker.isChanged() ? ((DiffColors)this.colors).getModifiedSectionBackground() : null;
        }
    }

    @Override
    @NotNull
    public Object getMarker(int lineNumber, DiffDocument document) {
        // Every line resolves to its nearest block, so this throws only when the document holds no
        // block at all.
        TextBlockWrapper hunk = this.findNearestHunk(lineNumber, document);
        if (hunk == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return hunk;
        }
    }
}
