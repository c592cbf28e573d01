/*
 * Style provider for the divider's two-line view. Decorations and hover text come from state that
 * SplitDivider stores per side. Selection, caret and block colors and the highlighting flag come
 * from the wrapped provider. Background and line colors return null, and the remaining methods
 * throw UnsupportedOperationException when called.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PanelStyleProvider implements ChangeColors {

  /**
   * SplitDivider wraps the left editor's style provider here.
   */
  private final ChangeColors provider;

  final SplitDivider owner;

  public PanelStyleProvider(SplitDivider owner, @NotNull ChangeColors provider) {
    this.owner = owner;
    this.provider = provider;
  }

  @Override
  @Nullable
  public TextBlockWrapper getMarker(int index, DiffDocument editor) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Nullable
  public Color getBackground(int index, DiffDocument dummy) {
    return null;
  }

  @Override
  @Nullable
  public Color getForeground(int index, DiffDocument editor, boolean x, boolean y, boolean z) {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public Color getDefaultColor() {
    throw new UnsupportedOperationException();
  }

  @Override
  @Nullable
  public Color getLineBackground(int index, DiffDocument editor, boolean x) {
    return null;
  }

  @Nullable
  @Override
  public Color getLineForeground(int index, DiffDocument editor, boolean x) {
    return null;
  }

  @NotNull
  @Override
  public Color getSelectionColor() {
    return provider.getSelectionColor();
  }

  @NotNull
  @Override
  public Color getCaretColor() {
    return provider.getCaretColor();
  }

  @NotNull
  @Override
  public Color getLineNumberColor() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public Color getSeparatorColor() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Color getBlockColor(boolean active) {
    return provider.getBlockColor(active);
  }

  // Line 0 of the divider shows the left side, line 1 the right side.
  @Override
  @NotNull
  public List getDecorations(int index, DiffDocument editor) {
    List rules = null;
    // Indices other than 0 and 1 get an empty list, and so do lists that are still null before the
    // first update.
    if (index == 0) {
      rules = owner.leftLines;
    } else if (index == 1) {
      rules = owner.rightLines;
    }
    return rules != null ? rules : Collections.emptyList();
  }

  /**
   * This provider caches nothing, so there is nothing to clear.
   */
  @Override
  public void invalidate() {
  }

  @Override
  public boolean isHighlighting() {
    return provider.isHighlighting();
  }

  @Nullable
  @Override
  public String getHoverText(QStyledText panel, int subRow, boolean isLeftSide) {
    // Only the left-side request gets hover text: subRow 0 shows the left revision, and any other
    // row shows the right revision.
    if (isLeftSide) {
      return TextUtils.emptyToNull(subRow == 0 ? owner.leftRevision : owner.rightRevision);
    }
    return null;
  }
}
