package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SplitDivider {

  private final QStyledText textView;
  private final DiffEditorBase leftSide;
  private final DiffEditorBase rightSide;
  private final DiffColors theme;
  private final CoalescingTask redrawTimer;

  private FocusedViewTracker selection;

  List leftLines;
  List rightLines;
  String leftRevision;
  String rightRevision;

  public SplitDivider(@NotNull DiffEditorBase leftSide, @NotNull DiffEditorBase rightSide, @NotNull Composite parent, @NotNull DiffColors theme) {
    this.leftSide = leftSide;
    this.rightSide = rightSide;
    this.theme = theme;
    textView = new QStyledText(parent, SWT.MULTI | SWT.READ_ONLY);
    ThemeHelper.setSkinClass("own", textView);
    DiffRenderer renderer = new DiffRenderer(textView, new EmptyLineSource(), new PanelStyleProvider(this, leftSide.getStyleProvider()), theme);
    textView.addListener(SWT.Paint, event -> {
      // Painting is skipped while either editor is still loading.
      if (!leftSide.isLoading() && !rightSide.isLoading()) {
        renderer.drawLines(event, leftSide.getFirstVisibleLine());
      }
    });
    textView.addLineStyleListener(event -> renderer.applyStyles(event, null));
    // The 200 ms delay merges bursts of caret moves into a single update.
    redrawTimer = new DebouncedRedraw(this, 200, true, textView);
    this.setPanelEnabled(false);
    this.refresh();
  }

  public Control getControl() {
    return textView;
  }

  public void setPanelEnabled(boolean enabled) {
    this.textView.setEnabled(enabled);
  }

  public void applyFont(@NotNull Font font) {
    textView.setFont(font);
    // The preferred size fits two text lines at a width of 100 scaled by the DPI factor, plus the
    // widget trim.
    Rectangle rect = textView.computeTrim(0, 0, DpiUtil.getDpiFactor(textView) * 100, textView.getLineHeight() * 2);
    Layouts.storePreferredSize(textView, new Point(rect.width, rect.height));
  }

  public GroupChangeListener bindSelection(FocusedViewTracker group) {
    this.selection = group;
    CaretListener caretListener = (line, col, text) -> redrawTimer.request(true);
    leftSide.addCaretMovedListener(caretListener);
    rightSide.addCaretMovedListener(caretListener);
    // The returned listener makes group changes trigger the same debounced update.
    return i -> redrawTimer.request(true);
  }

  public void refresh() {
    this.textView.setBackground(leftSide.getStyleProvider().getBlockColor(false));
    this.textView.setForeground(theme.getTextColor());
    if (selection != null) {
      updateContent();
    }
    this.textView.redraw();
  }

  // Shows the caret line of the focused side and the matching line of the other side.
  final void updateContent() {
    int leftIndex;
    int rightIndex;
    // The focused editor drives the update: its caret line is taken as-is and mapped onto the
    // other editor.
    if ((DiffEditorBase) selection.getView() == leftSide) {
      leftIndex = leftSide.getLineAtOffset(leftSide.getCaretOffset());
      rightIndex = mapLine(leftIndex, leftSide, rightSide);
    } else {
      rightIndex = rightSide.getLineAtOffset(rightSide.getCaretOffset());
      leftIndex = mapLine(rightIndex, rightSide, leftSide);
    }
    ChangeColors leftProvider = leftSide.getStyleProvider();
    ChangeColors rightProvider = rightSide.getStyleProvider();
    List leftMarkers;
    List rightMarkers;
    String leftText;
    String rightText;
    // isValidLine counts any negative index as valid; otherwise the editor must show a label at
    // that line. If either side fails this check, both sides are cleared.
    if (isValidLine(leftIndex, leftSide) && isValidLine(rightIndex, rightSide)) {
      leftMarkers = leftProvider.getDecorations(leftIndex, leftSide);
      rightMarkers = rightProvider.getDecorations(rightIndex, rightSide);
      leftText = leftSide.getLineText(leftIndex);
      rightText = rightSide.getLineText(rightIndex);
      leftRevision = leftSide.getRevision(leftIndex);
      rightRevision = rightSide.getRevision(rightIndex);
    } else {
      leftMarkers = Collections.emptyList();
      rightMarkers = Collections.emptyList();
      leftText = "";
      rightText = "";
      leftRevision = null;
      rightRevision = null;
    }
    String combined = leftText + "\n" + rightText;
    // The text is reset only when the text or the decorations changed, so an unchanged caret
    // position causes no setText.
    if (!Objects.equals(combined, textView.getText()) || !Objects.equals(leftLines, leftMarkers) || !Objects.equals(rightLines, rightMarkers)) {
      leftLines = leftMarkers;
      rightLines = rightMarkers;
      textView.setText(combined);
    }
    // Each divider line is colored from its own side's provider at the index computed above.
    textView.setLineBackground(0, 1, leftProvider.getForeground(leftIndex, leftSide, false, false, false));
    textView.setLineBackground(1, 1, rightProvider.getForeground(rightIndex, rightSide, false, false, false));
  }

  private static boolean isValidLine(int index, DiffEditorBase editor) {
    return index < 0 || editor.getLineStyles().isLabelVisible(index);
  }

  // Returns the corresponding line on the other side, or -1 if the linked blocks differ in size.
  private static int mapLine(int sourceIndex, DiffEditorBase fromEditor, DiffEditorBase toEditor) {
    LinkedBlock sourceBlock = (LinkedBlock) fromEditor.getItemAt(sourceIndex);
    // A line outside any block maps to the same index on the other side.
    if (sourceBlock == null) {
      return sourceIndex;
    }
    int sourceSize = fromEditor.getModel().lengthOf(sourceBlock);
    int sourceStart = fromEditor.getModel().startIndex(sourceBlock);
    LinkedBlock targetBlock = sourceBlock.getLinked();
    int targetSize = toEditor.getModel().lengthOf(targetBlock);
    int targetStart = toEditor.getModel().startIndex(targetBlock);
    if (sourceSize != targetSize) {
      return -1;
    }
    return targetStart + sourceIndex - sourceStart;
  }
}
