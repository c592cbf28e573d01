/*
 * Pairs a commit id with a ref for use wherever a CommitRefProvider is expected. Static helpers
 * project a collection of providers onto their refs or their commit ids.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RefTarget implements CommitRefProvider {
    private final TextSource2 objectId;
    private final BranchName ref;

  /**
   * The result keeps the collection's iteration order and size, duplicates included, and an empty
   * collection gives an empty list.
   */
  public static List<BranchName> refsOf(Collection<? extends CommitRefProvider> providers) {
      List<BranchName> refs = new ArrayList<BranchName>();
      Iterator it = providers.iterator();

      while(it.hasNext()) {
          CommitRefProvider provider = (CommitRefProvider)it.next();
          refs.add(provider.getRef());
      }

      return refs;
  }

  public static List<TextSource2> objectIdsOf(Collection<? extends CommitRefProvider> providers) {
      List<TextSource2> ids = new ArrayList<TextSource2>();
      Iterator it = providers.iterator();

      while(it.hasNext()) {
          CommitRefProvider provider = (CommitRefProvider)it.next();
          ids.add(provider.getCommitId());
      }

      return ids;
  }

  public RefTarget(@NotNull TextSource2 objectId, @NotNull BranchName ref) {
      this.objectId = objectId;
      this.ref = ref;
  }

  @Override
  @NotNull
  public TextSource2 getCommitId() {
      return this.objectId;
  }

  @Override
  @NotNull
  public BranchName getRef() {
      return this.ref;
  }

  public String toString() {
      return this.objectId + "(" + this.ref + ")";
  }

  /**
   * Requires the exact same runtime class, so a subclass instance never equals a plain RefTarget;
   * both the id and the ref must match.
   */
  public boolean equals(Object obj) {
      if (obj != null && obj.getClass() == this.getClass()) {
          RefTarget other = (RefTarget)obj;
          return this.objectId.equals(other.objectId) && this.ref.equals(other.ref);
      } else {
          return false;
      }
  }

  /**
   * The XOR of both field hashes is consistent with equals, because equal targets have equal ids
   * and refs.
   */
  public int hashCode() {
      return this.objectId.hashCode() ^ this.ref.hashCode();
  }
}
