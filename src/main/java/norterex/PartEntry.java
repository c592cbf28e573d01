package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One label drawn beside a commit in the graph: a named ref (coloured label), a tracking arrow
 * with ahead/behind counts, a plain text, or a text with a tracking arrow. It iterates over the
 * ref pairs (ref entry first) it stands for, whose count is its weight; collapsed entries may be
 * grouped when space runs out.
 */
public class PartEntry implements Iterable<BlockSplit> {

  /** Kind of a part entry. */
  private enum Kind { NAMED, TRACKED, TEXT, TRACKED_TEXT }

  @NotNull private final Kind kind;
  @Nullable private final ColorSource color;
  @Nullable private final String label;
  @Nullable private final ColorSource trackedColor;
  @Nullable private final String trackedLabel;
  @Nullable private final Integer ahead;
  @Nullable private final Integer behind;
  @Nullable private final TextSource2 textSource;
  @Nullable private final String text;
  @NotNull private final List<BlockSplit> refPairs;
  private final boolean collapsed;

  private PartEntry(@NotNull Kind kind, @Nullable ColorSource color, @Nullable String label, @Nullable ColorSource trackedColor,
                    @Nullable String trackedLabel, @Nullable Integer ahead, @Nullable Integer behind,
                    @Nullable TextSource2 textSource, @Nullable String text, @NotNull List<BlockSplit> refPairs, boolean collapsed) {
    this.kind = kind;
    this.color = color;
    this.label = label;
    this.trackedColor = trackedColor;
    this.trackedLabel = trackedLabel;
    this.ahead = ahead;
    this.behind = behind;
    this.textSource = textSource;
    this.text = text;
    this.refPairs = refPairs;
    this.collapsed = collapsed;
  }

  /** A coloured ref label standing for the given refs. */
  public static PartEntry named(@NotNull ColorSource color, @NotNull String label, @NotNull List<BlockSplit> refPairs, boolean collapsed) {
    return new PartEntry(Kind.NAMED, color, label, null, null, null, null, null, null, refPairs, collapsed);
  }

  /** A tracking arrow with its ahead/behind counts, which are null when unknown. */
  public static PartEntry tracked(@NotNull ColorSource color, @NotNull String label, @Nullable Integer ahead, @Nullable Integer behind, @NotNull List<BlockSplit> refPairs, boolean collapsed) {
    return new PartEntry(Kind.TRACKED, null, null, color, label, ahead, behind, null, null, refPairs, collapsed);
  }

  /** A plain text. */
  public static PartEntry text(@Nullable TextSource2 textSource, @NotNull String text, @NotNull List<BlockSplit> refPairs, boolean collapsed) {
    return new PartEntry(Kind.TEXT, null, null, null, null, null, null, textSource, text, refPairs, collapsed);
  }

  /** A text followed by a tracking arrow. */
  public static PartEntry trackedText(@Nullable TextSource2 textSource, @NotNull String text, @NotNull ColorSource color, @NotNull String label, @NotNull List<BlockSplit> refPairs, boolean collapsed) {
    return new PartEntry(Kind.TRACKED_TEXT, null, null, color, label, null, null, textSource, text, refPairs, collapsed);
  }

  public boolean isNamed() {
    return kind == Kind.NAMED;
  }

  public boolean isTracked() {
    return kind == Kind.TRACKED;
  }

  public boolean isText() {
    return kind == Kind.TEXT;
  }

  public boolean isTrackedText() {
    return kind == Kind.TRACKED_TEXT;
  }

  /** @return the label colour of a named entry */
  public ColorSource getColor() {
    return color;
  }

  /** @return the label of a named entry */
  public String getLabel() {
    return label;
  }

  /** @return the arrow colour of a tracked entry */
  public ColorSource getTrackedColor() {
    return trackedColor;
  }

  /** @return the arrow label of a tracked entry */
  public String getTrackedLabel() {
    return trackedLabel;
  }

  @Nullable
  public Integer getAhead() {
    return ahead;
  }

  @Nullable
  public Integer getBehind() {
    return behind;
  }

  @Nullable
  public TextSource2 getTextSource() {
    return textSource;
  }

  public String getText() {
    return text;
  }

  /** @return how many refs the entry stands for */
  public int getWeight() {
    return refPairs.size();
  }

  /** Iterates over the ref pairs the entry stands for, each with its ref entry first. */
  @Override
  @NotNull
  public Iterator<BlockSplit> iterator() {
    return refPairs.iterator();
  }

  /** @return whether the entry may be grouped away when space runs out */
  public boolean isCollapsed() {
    return collapsed;
  }
}
