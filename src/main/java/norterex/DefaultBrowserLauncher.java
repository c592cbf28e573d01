/*
 * Opens URLs by trying, in order, a configured browser command, the Windows URL handler, the macOS
 * open command, and finally the first known browser found on the path.
 */
package norterex;

import com.miratra.q.core.prop.StringProperty;
import org.jetbrains.annotations.NotNull;

public final class DefaultBrowserLauncher extends BrowserLauncher {
  private static final StringProperty commandSetting = new BrowserCommandSetting();
  private final TaskContext callback;

  public DefaultBrowserLauncher(@NotNull TaskContext taskContext) {
    callback = taskContext;
  }

  @Override
  public boolean canOpen(@NotNull String url) {
    // A configured command always wins. It is passed as a single exec argument followed by the
    // URL, so spaces inside it are not split into separate arguments.
    String command = commandSetting.getValue();
    if (command != null) {
      runAsync(callback, command, url);
      return true;
    }
    if (Platform2.isWindows()) {
      runAsync(callback, "rundll32", "url.dll,FileProtocolHandler", url);
      return true;
    }
    if (Platform2.isMac()) {
      runAsync(callback, "/usr/bin/open", url);
      return true;
    }
    // use the first known browser found on the path
    String[] candidates = {"xdg-open", "chromium", "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"};
    String browser = null;
    for (String candidate : candidates) {
      // Each probe runs which and waits for it, so the search blocks the caller. false is returned
      // only when no candidate is found.
      if (runAndWait("which", candidate)) {
        browser = candidate;
        break;
      }
    }
    if (browser == null) {
      LOG.error("Could not find web browser");
      return false;
    }
    runAsync(callback, browser, url);
    return true;
  }
}
