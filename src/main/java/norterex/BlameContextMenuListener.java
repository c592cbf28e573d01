/*
 * Fills a reusable blame-view context menu each time it opens and empties it after it closes. On
 * show, the cursor position is mapped into the tree view and the editor line under it is found.
 * That line's object is then passed to the menu provider as a one-element list. On hide, the menu
 * items are disposed later on the UI thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class BlameContextMenuListener implements MenuListener {
  final Menu menu;
  final BlameMenuProvider filler;
  final BlameView owner;

  BlameContextMenuListener(BlameView owner, Menu menu, BlameMenuProvider filler) {
    this.owner = owner;
    this.menu = menu;
    this.filler = filler;
  }

  public void menuHidden(MenuEvent event) {
    Display display = this.owner.treeView.getDisplay();
    Menu targetMenu = this.menu;
    // Disposal waits for a later turn of the UI loop instead of running inside the hide event. The
    // menu may already be disposed by then, which is why it is checked first.
    display.asyncExec(() -> {
      if (!targetMenu.isDisposed()) {
        MenuItem[] items = targetMenu.getItems();
        for (MenuItem item : items) {
          item.dispose();
        }

      }
    });
  }

  public void menuShown(MenuEvent event) {
    Display display = this.owner.treeView.getDisplay();
    Point point = display.map(null, this.owner.treeView, display.getCursorLocation());
    TextEditorPane editor = this.owner.getView();
    Integer line = editor.findLineAtPixel(point.y, true);
    // Nothing is added when no line lies under the cursor or when that line carries no object, so
    // the menu stays as it was.
    if (line != null) {
      IndexedValue value = (IndexedValue)editor.getLineObject(line);
      if (value != null) {
        List values = new ArrayList<>(1);
        values.add(value);
        MenuBuilder builder = new MenuBuilder(false, this.menu);
        this.filler.fillMenu(builder, values);
        builder.disposeIfEmpty();
      }
    }
  }
}
