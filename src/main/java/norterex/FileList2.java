/*
 * Holds a list of absolute files in which no two entries resolve to the same canonical file. It
 * can be loaded from and saved to settings under a key. Callers get read-only views of the list.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * List of absolute files without entries that denote the same file.
 */
public final class FileList2 implements Iterable {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.file");

  private final List files;

  public static void save(ValueWriter sink, String key, FileList2 files) throws DataException {
    SettingsCodec.writeFileList(sink, key, files.files);
  }

  public static FileList2 load(ValueReader source, String key) throws DataException {
    ArrayList list = new ArrayList();
    SettingsCodec.readFileListInto(source, key, list);
    return new FileList2(list);
  }

  public FileList2(@NotNull List files) {
    this.files = new ArrayList();
    // Going through setFiles means the constructor drops duplicates in the same way as later
    // updates.
    this.setFiles(files);
  }

  @Override
  public Iterator iterator() {
    return Collections.unmodifiableList(this.files).iterator();
  }

  @Override
  public int hashCode() {
    return this.files.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && super.equals(other);
  }

  @Override
  public String toString() {
    return this.files.toString();
  }

  @NotNull
  public List getFiles() {
    return Collections.unmodifiableList(this.files);
  }

  /**
   * The given list must contain only File objects, since each element is cast. The first entry for
   * each canonical file wins, and it is stored in absolute form, not canonical form. For example,
   * "a/../b" and "b" in the same directory share a canonical file, so only the first one is kept.
   */
  public void setFiles(@NotNull List files) {
    this.files.clear();

    Set roots = new HashSet();

    Iterator it = files.iterator();

    while (it.hasNext()) {
      File file = (File) it.next();
      File dir;

      try {
        dir = file.getCanonicalFile();
      } catch (IOException e) {
        LOG.warn(e.getMessage() + "\ndirectory=" + file, e);
        // When canonical resolution fails, the absolute file serves as the duplicate key instead.
        dir = file.getAbsoluteFile();
      }

      if (roots.add(dir)) {
        this.files.add(file.getAbsoluteFile());
      }
    }
  }
}
