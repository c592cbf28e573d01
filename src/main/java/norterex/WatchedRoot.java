/*
 * Holds one watched drive or UNC root, its directory watcher, and the WatchEntry list of
 * directories registered beneath it.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class WatchedRoot {
    public final List entries = new ArrayList();
    public final WinDirectoryWatcher watcher;
    final File root;

    WatchedRoot(File root, WinDirectoryWatcher watcher) {
        this.root = root;
        this.watcher = watcher;
    }
}
