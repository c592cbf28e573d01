/*
 * Opens clicked hyperlink targets that are strings in the browser. Other objects are ignored, and
 * the launch result is discarded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class HyperlinkOpener implements HyperlinkListener {
  @Override
  public void hyperlinkClicked(@NotNull Object obj) {
    if (obj instanceof String) {
      BrowserLauncher.openUrl((String) obj);
    }
  }
}
