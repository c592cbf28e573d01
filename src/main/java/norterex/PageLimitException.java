/*
 * IOException with a fixed message reporting that a page limit was reached.
 */
package norterex;

import java.io.IOException;

public class PageLimitException extends IOException {
  public PageLimitException() {
    super("Page limit reached");
  }
}
