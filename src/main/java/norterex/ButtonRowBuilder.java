/*
 * Places action buttons one per row in a single-column grid inside a container and appends each
 * created Button to a list owned by the caller. Separators are deferred: markSeparator only sets a
 * flag, and the next added button consumes it. Repeated separators therefore collapse into one,
 * and a trailing separator adds nothing.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ButtonRowBuilder {
  private final List items;
  private final Composite container;
  private final GridLayoutHelper layout;
  private boolean separatorPending;

  /**
   * The items list belongs to the caller and is appended to, not copied.
   */
  private ButtonRowBuilder(List items, @NotNull Composite container) {
    this.items = items;
    this.container = container;
    this.layout = GridLayoutHelper.createGrid(container);
    this.layout.addColumnScaled();
  }

  public void addButton(@Nullable UiAction action) {
    if (action != null) {
      this.applySeparator();
      Button button = ActionWidgets.createButton(action, this.container);
      this.layout.place(button, this.layout.addRowFixed(), 0);
      this.items.add(button);
    }
  }

  public void markSeparator() {
    this.separatorPending = true;
  }

  // Adds spacing before every button except the first; larger if a separator was requested.
  private void applySeparator() {
    // A negative last row index means no button has been placed yet. The first button gets no
    // spacing, and a separator flag set before it stays set and takes effect before the second
    // button.
    if (this.layout.lastRowIndex() >= 0) {
      if (this.separatorPending) {
        this.layout.addSectionGapRow();
        this.separatorPending = false;
      } else {
        this.layout.addColumnFixed();
      }
    }

  }

  /**
   * The third argument is ignored; this constructor only forwards to the private one.
   */
  ButtonRowBuilder(List items, Composite container, UnusedHolder unused) {
    this(items, container);
  }
}
