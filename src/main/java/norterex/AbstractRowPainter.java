/*
 * Paints an annotation ruler next to a text editor. For each visible line it shows a shortened
 * commit id, change marks, author, date and optional line numbers, in columns sized from the
 * current rows and labels. Callers pass data with setRows and then call refresh, which measures
 * every column in the editor font and empties the hit cache. paintContent lays out each visible
 * line from those widths and records per-line spans in rowCache, which rowAt maps a mouse point
 * back to. addHyperlinkListener installs the mouse listener when the first hyperlink listener is
 * added.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRowPainter extends MarkerControl {
  private final TextEditorPane model;
  /**
   * Hyperlink listeners. While this list is empty, paintContent records no hit spans and paints no
   * text in the link color.
   */
  final List listeners = new ArrayList();
  /**
   * Hit spans keyed by line index. One line can hold several spans (label, M and marker), and get
   * returns them as a set.
   */
  private final FileSet rowCache = FileSet.create();
  private List rows;
  private Credentials labels;
  /**
   * Three states: null shows no line numbers, true paints only the numbers, and false paints them
   * after the date column.
   */
  private Boolean numbered;
  private int totalWidth;
  private int numberWidth;
  private int maxLabelWidth;
  private int decoratorWidth;
  private int maxAuthorWidth;
  private int maxDateWidth;

  public AbstractRowPainter(@NotNull Composite composite, @NotNull TextEditorPane textEditorPane) {
    super(composite);
    model = textEditorPane;
    rows = new ArrayList();
    labels = Credentials.empty();
    // The wheel count is negated before the editor scrolls by that many lines, so a wheel step
    // over the ruler scrolls the text.
    DpiUtil.addMouseWheelListener(this, (Listener) event -> textEditorPane.scrollByLines(-event.count));
  }

  @Override
  public void refresh() {
    numberWidth = 0;
    maxLabelWidth = 0;
    decoratorWidth = 0;
    maxAuthorWidth = 0;
    maxDateWidth = 0;
    // A temporary GC on the editor's text widget measures strings in the text font and is disposed
    // once measuring is done.
    GC gc = new GC(model.getStyledText());
    gc.setFont(model.getTextFont());
    // The number column fits the line count as text. For example, 1500 lines measure the width of
    // "1500".
    numberWidth = gc.stringExtent(String.valueOf(model.getLineCount())).x;
    for (Object commitObject : labels.getEntries()) {
      GitCommitInfo commitInfo5 = (GitCommitInfo) commitObject;
      if (commitInfo5 != null) {
        maxLabelWidth = Math.max(maxLabelWidth, gc.stringExtent(formatName(commitInfo5)).x);
      }
    }
    for (Object author : labels.getAuthors()) {
      maxAuthorWidth = Math.max(maxAuthorWidth, gc.stringExtent((String) author).x);
    }
    for (Object date : labels.getDates()) {
      maxDateWidth = Math.max(maxDateWidth, gc.stringExtent((String) date).x);
    }
    // Only rows with flag A count here, the same rows that paintContent draws marks for.
    for (Object rowObject : rows) {
      if (((StateItem) rowObject).isFlagA()) {
        int markerWidth = gc.stringExtent(getMarker((StateItem) rowObject)).x;
        // Each extra mark adds a 3-pixel gap when something precedes it, e.g. w(~)+3+w(M)+3+w(r),
        // plus 10 padding. This equals the M, r, marker order used when painting.
        if (hasAddedMark((StateItem) rowObject)) {
          if (markerWidth > 0) {
            markerWidth += 3;
          }
          markerWidth += gc.stringExtent("M").x;
        }
        if (hasRemovedMark((StateItem) rowObject)) {
          if (markerWidth > 0) {
            markerWidth += 3;
          }
          markerWidth += gc.stringExtent("r").x;
        }
        if (markerWidth > 0) {
          decoratorWidth = Math.max(decoratorWidth, markerWidth + 10);
        }
      }
    }
    gc.dispose();
    // Fixed padding of 5, 20 and 5 pixels is added around the columns. The number column adds its
    // width plus 10 whenever numbering is non-null, whichever position it takes.
    totalWidth = maxLabelWidth + 5 + maxAuthorWidth + maxDateWidth + 20 + 5 + decoratorWidth;
    if (numbered != null) {
      totalWidth += numberWidth + 10;
    }
    // The cached spans describe the old layout, so they are dropped and the next paint refills
    // them.
    rowCache.clear();
  }

  @Override
  public int getContentWidth() {
    return totalWidth;
  }

  protected abstract BlameColorScheme getColors();

  protected abstract StateItem toRow(Object obj);

  @Override
  protected void paintContent(@NotNull Event event) {
    // Nothing is painted until setRows has supplied rows.
    if (rows.isEmpty()) {
      return;
    }
    BlameColorScheme colors = getColors();
    boolean isShowAuthor = labels.hasAuthors();
    boolean isShowDate = labels.hasDates();
    event.gc.setFont(model.getTextFont());
    int firstVisibleLine = model.getFirstVisibleLine();
    int lastVisibleLine = model.getLastVisibleLine();
    // Only visible lines are painted. A line without a line object, or one for which toRow gives
    // null, is left untouched.
    for (int lineIndex = firstVisibleLine; lineIndex <= lastVisibleLine; lineIndex++) {
      Object lineObject = model.getLineObject(lineIndex);
      if (lineObject != null) {
        StateItem row = toRow(lineObject);
        if (row != null) {
          Color background = event.gc.getBackground();
          int x = 5;
          int pixel = model.getLinePixel(lineIndex);
          boolean isVisible = row.isFlagA();
          // Rows with flag B get the scheme's neutral color. The fill covers the full ruler width
          // and the line's height, and the old background is restored in the finally block.
          event.gc.setBackground(row.isFlagB() ? colors.getNeutralColor() : colors.getBackgroundColor());
          event.gc.fillRectangle(0, pixel, totalWidth, model.getLineHeight(lineIndex, true));
          try {
            GC gc = event.gc;
            if (numbered != null && numbered.booleanValue()) {
              // line numbers in front: only the number is painted
              String number = String.valueOf(lineIndex + 1);
              gc.drawString(number, numberWidth - gc.stringExtent(number).x, pixel);
              x += numberWidth + 10;
            } else {
              // Stale spans for this line are removed before the label, M and marker spans are
              // added again below.
              rowCache.removeAll(lineIndex);
              FileLine line = row.getContext();
              GitCommitInfo commit = row.getView();
              boolean hasListeners = listeners.size() > 0;
              Color foreground = gc.getForeground();
              if (isVisible) {
                try {
                  String name = commit != null ? formatName(commit) : "?";
                  int width = gc.stringExtent(name).x;
                  // The label becomes a link only when listeners exist, the line's commit differs
                  // from the row's revision and the name is not empty. It is then drawn in a
                  // system color and gets a span from x to x plus its width that points at the
                  // previous line and its tree.
                  if (hasListeners && line != null && !Objects.equals(line.getCommit(), row.getSettings()) && name.length() > 0) {
                    gc.setForeground(gc.getDevice().getSystemColor(36));
                    rowCache.put(Integer.valueOf(lineIndex), new CellHit(row, line.getPreviousLine(), line.getTree(), x, x + width));
                  }
                  // The label is right-aligned in its column. For example, with maxLabelWidth 60
                  // and a text width of 42, it starts at x+18.
                  gc.drawString(name, (x + maxLabelWidth) - width, pixel);
                } finally {
                  gc.setForeground(foreground);
                }
              }
              // Decorators start 10 pixels after the label column. The author, date and trailing
              // number columns follow at fixed offsets from here.
              int decoratorX = x + maxLabelWidth + 10;
              if (isVisible) {
                int markerX = decoratorX;
                if (hasAddedMark(row)) {
                  try {
                    int width = gc.stringExtent("M").x;
                    // M links to the line's own node, using the same commit test as the label.
                    if (hasListeners && line != null && !Objects.equals(line.getCommit(), row.getSettings())) {
                      gc.setForeground(gc.getDevice().getSystemColor(36));
                      rowCache.put(Integer.valueOf(lineIndex), new CellHit(row, line, line.getNode(), decoratorX, decoratorX + width));
                    }
                    gc.drawString("M", decoratorX, pixel);
                    markerX += width + 3;
                  } finally {
                    gc.setForeground(foreground);
                  }
                }
                if (hasRemovedMark(row)) {
                  try {
                    int width = gc.stringExtent("r").x;
                    // r is drawn without a link span.
                    gc.drawString("r", markerX, pixel);
                    markerX += width + 3;
                  } finally {
                    gc.setForeground(foreground);
                  }
                }
                String marker = getMarker(row);
                // getMarker only returns "+" or "~", so this branch runs for every row with flag
                // A.
                if (marker.length() > 0) {
                  try {
                    int width = gc.stringExtent(marker).x;
                    // The marker links to the counterpart line and nodes, and only when
                    // counterpart nodes exist.
                    FileLine rightLine = line != null ? line.getPreviousCounterpart() : null;
                    DockTreeNode rightNode = line != null ? line.getCounterpartNodes() : null;
                    if (hasListeners && rightNode != null) {
                      gc.setForeground(gc.getDevice().getSystemColor(36));
                      rowCache.put(Integer.valueOf(lineIndex), new CellHit(row, rightLine, rightNode, markerX, markerX + width));
                    }
                    gc.drawString(marker, markerX, pixel);
                  } finally {
                    gc.setForeground(foreground);
                  }
                }
              }
              int authorX = decoratorX + decoratorWidth;
              if (isShowAuthor && isVisible) {
                // Author names are shortened through labels, and a null result paints as empty
                // text.
                String author = commit != null ? labels.getShortAuthor(commit.getAuthorName()) : "?";
                gc.drawString(author == null ? "" : author, authorX, pixel);
              }
              int dateX = authorX + maxAuthorWidth + 10;
              if (isShowDate && isVisible) {
                String date = commit != null ? labels.getDateString(commit.getAuthorDate()) : "?";
                if (date != null) {
                  gc.drawString(date, dateX, pixel);
                }
              }
              // x moves past the date column so that a trailing line number (numbered false) is
              // right-aligned after it.
              x = dateX + maxDateWidth + 10;
            }
            if (numbered != null && !numbered.booleanValue()) {
              String number = String.valueOf(lineIndex + 1);
              gc.drawString(number, x + numberWidth - gc.stringExtent(number).x, pixel);
            }
          } finally {
            event.gc.setBackground(background);
          }
        }
      }
    }
  }

  public void addHyperlinkListener(@NotNull HyperlinkListener listener) {
    listeners.add(listener);
    // The mouse listener is added only with the first listener, so each mouse event is handled
    // once. The redraw repaints with link colors and spans.
    if (listeners.size() == 1) {
      HyperlinkMouseListener hyperlinkMouseListener = new HyperlinkMouseListener(this);
      addListener(5, hyperlinkMouseListener);
      addListener(7, hyperlinkMouseListener);
      addListener(4, hyperlinkMouseListener);
      redraw();
    }
  }

  /**
   * Only repaints. totalWidth counts the number column only during refresh, so switching between
   * null and non-null needs a refresh to change the width.
   */
  public void setNumbered(@Nullable Boolean numbered) {
    this.numbered = numbered;
    redraw();
  }

  /**
   * Does not recompute widths or redraw; refresh must run before the new data paints
   * correctly.
   */
  public void setRows(@NotNull List list, @NotNull Credentials credentials) {
    rows = list;
    labels = credentials;
  }

  private boolean hasAddedMark(StateItem rowData) {
    FileLine fileLine = rowData.getContext();
    if (fileLine == null) {
      return false;
    }
    Commit commit = fileLine.getCommit();
    Commit parentCommit = fileLine.getOriginCommit();
    // An added mark needs both commits to be present and to differ.
    return (commit == null || parentCommit == null || Objects.equals(commit, parentCommit)) ? false : true;
  }

  private boolean hasRemovedMark(StateItem rowData) {
    FileLine fileLine = rowData.getContext();
    if (fileLine == null) {
      return false;
    }
    Commit commit = fileLine.getCommit();
    // Marked when the line's commit had the file under another path than the row's revision.
    return (commit == null || Objects.equals(commit.getSourcedPath().getPath(),
        rowData.getSettings().getSourcedPath().getPath())) ? false : true;
  }

  private String formatName(GitCommitInfo commitInfo) {
    return ShortSha.shortenSource(commitInfo.getCommitId());
  }

  @NotNull
  private String getMarker(@NotNull StateItem rowData) {
    // "+" when flag C is set, "~" otherwise.
    return rowData.isFlagC() ? "+" : "~";
  }

  @Nullable
  Object rowAt(Point point) {
    Integer lineIndex = model.findLineAtPixel(point.y, true);
    if (lineIndex == null) {
      return null;
    }
    for (CellHit cellHit : (Set<CellHit>) rowCache.get(lineIndex)) {
      int startX = cellHit.startX;
      if (startX <= point.x && point.x < startX + (cellHit.endX - startX)) {
        return cellHit;
      }
    }
    return null;
  }
}
