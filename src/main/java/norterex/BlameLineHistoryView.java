/*
 * View that shows per-line blame history in a BlameLineTable created as its content.
 * updateFromModel reads formatted lines, blame details and the segment sequence from a BlameModel,
 * then fills both the view and the table. It remembers the line position and sequence so that an
 * unchanged model is not rendered again. Selection is allowed for StateItems that have a selection
 * or are selected.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlameLineHistoryView extends ParentView {
  private static final Logger2 log = LoggerFactory.getLogger("deepgit.blame");

  final BlameColorScheme historyModel;
  private AbstractRowPainter lineTable;
  /**
   * Position and sequence of the last rendered update; lastKey is reset to null when the view is
   * cleared.
   */
  private BlameLocation lastKey;
  private long lastId;

  public static BlameLineHistoryView create(Composite parent, BlameColorScheme historyModel, ThemeColors2 colors) {
    return new BlameLineHistoryView(parent, historyModel, colors);
  }

  private BlameLineHistoryView(Composite parent, BlameColorScheme historyModel, ThemeColors2 colors) {
    initView(parent, new ColumnTreeTable(this, parent, historyModel), colors);
    this.historyModel = historyModel;
  }

  @NotNull
  @Override
  protected MarkerControl createContent(@NotNull Composite container, @NotNull TextEditorPane editorPane) {
    lineTable = new BlameLineTable(this, container, editorPane);
    return lineTable;
  }

  protected boolean setValue(@NotNull StateItem valueHolder) {
    return valueHolder.getSelection() != null || valueHolder.isSelected();
  }

  public void setSelection(HyperlinkListener hyperlinkListener) {
    lineTable.addHyperlinkListener(hyperlinkListener);
  }

  public void updateFromModel(BlameModel blameModel) {
    Credentials credentials = blameModel.getBlameSegments();
    // Skips the update only when the position equals the last one and the sequence is unchanged,
    // so null segments never cause a skip.
    if (Objects.equals(blameModel.getBlameLinePosition(), lastKey)
        && credentials != null && credentials.getSequence() == lastId)
      return;
    log.info("Updating line history from model");
    TextEditorPane bv = getView();
    List logLines = blameModel.getFormattedLines();
    List bars = blameModel.getFormattedBlameDetails();

    // If any of the three model parts is missing, the view is emptied instead of being partly
    // filled.
    if (logLines == null || bars == null || credentials == null) {
      setRedraw(false);
      setItems(new ArrayList<>(), new ArrayList<>());
      lastKey = null;
    } else {
      setRedraw(true);
      setItems(logLines, bars);

      lineTable.setRows(bars, credentials);
      bv.refreshColors();
      notifyListeners();
      lastKey = blameModel.getBlameLinePosition();
      lastId = credentials.getSequence();
    }
  }

  @Override
  protected boolean canSelect(@NotNull Object object) {
    return setValue((StateItem)object);
  }
}
