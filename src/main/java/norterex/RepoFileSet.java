/*
 * A set of changesets keyed by the absolute path of each one's file, so adding a second changeset
 * for the same file replaces the first. Equality and hash code use only the set of paths.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RepoFileSet implements Iterable {
  private final Map<String, Changeset> byPath = new HashMap();

  
  /**
   * The view is read-only, so removing through this iterator throws UnsupportedOperationException.
   */
  public Iterator iterator() {
    return Collections.unmodifiableCollection(this.byPath.values()).iterator();
  }

  
  public int hashCode() {
    return this.byPath.keySet().hashCode();
  }

  
  public boolean equals(Object obj) {
    if (obj != null && obj.getClass() == this.getClass()) {
      RepoFileSet that = (RepoFileSet)obj;
      return this.byPath.keySet().equals(that.byPath.keySet());
    } else {
      return false;
    }
  }

  public void add(Changeset file) {
    this.byPath.put(file.getFile().getAbsolutePath(), file);
  }

  public Collection getFiles() {
    return Collections.unmodifiableCollection(this.byPath.values());
  }

  /**
   * Each file goes through add, so later duplicates by path replace earlier ones.
   */
  public void addList(List<Changeset> files) {
    Iterator it = files.iterator();

    while(it.hasNext()) {
      Changeset file = (Changeset)it.next();
      this.add(file);
    }

  }

  public void addAll(RepoFileSet files) {
    Iterator it = files.iterator();

    while(it.hasNext()) {
      Changeset file = (Changeset)it.next();
      this.add(file);
    }

  }

  public boolean contains(Changeset file) {
    return this.byPath.containsKey(file.getFile().getAbsolutePath());
  }

  public int size() {
    return this.byPath.size();
  }

  /**
   * True when every file of the argument is present by path; an empty argument gives true.
   */
  public boolean containsAll(RepoFileSet files) {
    Iterator it = files.iterator();

    Changeset file;
    do {
      if (!it.hasNext()) {
        return true;
      }

      file = (Changeset)it.next();
    } while(this.contains(file));

    return false;
  }
}
