/*
 * Sorts changed paths of a Mercurial working copy into refresh requests. Store and lock paths are
 * ignored, and paths inside the hg directory enable the main (working copy) or log (history)
 * refresh. Any other path becomes a ScanFilter entry. forCollection runs a collection through a
 * fresh collector and returns the built change set, while writeDirtyMarker reports the whole hg
 * directory as changed.
 */
package norterex;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class ChangeWatcher extends ScanFilterCollector {
  @NotNull
  public static ChangeSet2 forCollection(final Collection collection) {
    final ChangeWatcher changeWatcher = new ChangeWatcher();
    changeWatcher.addAll(collection);
    final ChangeSet2 build = changeWatcher.build();
    return build;
  }

  public static void writeDirtyMarker(@NotNull final File file) {
    norterex.FileMonitorController.fileChanged(new File(file, HgRepository.hgDir.withoutLeadingSlash()), DepthLevel.INFINITY);
  }

  @Override
  protected void apply(final UnixPath path, final DepthLevel depth) {
    // Changes to the store directory or to either lock file trigger nothing at all.
    if (path.equals(HgRepository.storeDir) || path.equals(HgRepository.wlockFile) || path.equals(HgRepository.lockFile)) {
      return;
    }
    // A recursive change on an ancestor of the hg directory reaches everything inside it, so both
    // refreshes are enabled. Processing continues, so such a path is also classified below.
    if (path.isAncestorOf(HgRepository.hgDir) && depth == DepthLevel.INFINITY) {
      this.enableLog();
      this.enableMain();
    }
    final UnixPath firstComponent = path.firstComponent();
    if (firstComponent != null && firstComponent.equals(HgRepository.hgDir)) {
      if (!path.equals(HgRepository.hgDir) || depth == DepthLevel.EMPTY) {
        // dirstate and branch files describe the working copy; other files below the hg directory the history
        final String name = Assertions.checkNotNull(path.relativeTo(HgRepository.hgDir)).getName();
        if (name.startsWith("dirstate") || name.startsWith("branch")) {
          this.enableMain();
        }
        else {
          this.enableLog();
        }
      }
      else {
        // The hg directory itself with non-empty depth can hold both working-copy and history
        // files, so both refreshes are needed.
        this.enableMain();
        this.enableLog();
      }
    }
    else {
      // Paths outside the hg directory are queued for scanning with the depth they were reported
      // at.
      this.addEntry(new ScanFilter(path, depth));
    }
  }
}
