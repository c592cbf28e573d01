/*
 * Maps a JGit file mode to one of three fixed kinds: a tree becomes a directory, a gitlink becomes
 * a submodule, and anything else becomes a file. Each kind prints its lowercase name through
 * toString.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

public final class EntryKind {
  public static final EntryKind FILE           = new EntryKind("file");
  public static final EntryKind DIRECTORY      = new EntryKind("directory");
  public static final EntryKind SUBMODULE      = new EntryKind("submodule");

  private final String          name;

  @NotNull
  public static EntryKind fromFileMode(FileMode mode) {
    // Modes are compared by identity against JGit's constants, so symlink, executable and null
    // modes all fall through to FILE.
    if (mode == FileMode.TREE) {
      return EntryKind.DIRECTORY;
    } else if (mode == FileMode.GITLINK) {
      return EntryKind.SUBMODULE;
    } else {
      return FILE;
    }
  }

  private EntryKind(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
