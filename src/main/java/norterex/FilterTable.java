/*
 * Single-selection list owned by a FilterableListPanel: each row gets its background filled here,
 * and the row's content is drawn by the panel's drawItem, so rows carry no text of their own.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

class FilterTable extends FilterableList {
  FilterTable(FilterableListPanel panel, Composite parent, int style) {
    super(parent, style);

    this.owner = panel;
  }

  @Override
  protected void drawRow(
    Object info,
    int index,
    int y,
    int w,
    int h,
    boolean threeState,
    boolean canPrepare,
    Color textFg,
    Color selFg,
    Color background,
    Color selection,
    GC gc,
    Event event
  ) {
    // On macOS, odd rows take the selection colour as background, giving alternating stripes; on
    // other platforms every row uses the plain background.
    if (Platform2.isMac() && (index % 2 == 1)) {
      gc.setBackground(selection);
    } else {
      gc.setBackground(background);
    }

    gc.fillRectangle(0, y, w, h);
    // Content is inset 3 pixels on each side, so its width is w minus 6, and threeState is passed
    // as the selected flag.
    owner.drawItem(info, 3, y, w - 6, h, 3, threeState, textFg, background, event);
  }

  @Override
  protected boolean allowsMultiSelect() {
    return false;
  }

  @Override
  protected void fillRowText(Object info, int index, TextAttributes attributes) {
  }

  final FilterableListPanel owner;
}
