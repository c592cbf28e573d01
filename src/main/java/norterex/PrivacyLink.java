package norterex;

import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

/**
 * The "Privacy Statement" link of a dialog: clicking it pops up the statement next to the link.
 */
public class PrivacyLink {
  private final MultiLineTooltip popup;

  public PrivacyLink(@NotNull Link link) {
    this.popup = new MultiLineTooltip(link);
  }

  /**
   * Sets the statement the link shows.
   */
  public void show(@NotNull StyledTextBuilder statement) {
    popup.setContent(statement);
  }

  /**
   * Pops up the statement.
   */
  public void open() {
    popup.show();
  }
}
