/*
 * Collects three sets of status types (index, working-tree and submodule) and answers membership
 * questions against them. The add methods ignore null. Because the sets are HashSets, duplicates
 * are stored once and iteration order is not fixed.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class StatusEntries {
   /**
    * Holds IndexStatusType values, while the worktree and extra sets hold FileStatusType and
    * SubmoduleStatusType; the containsAny/containsAll methods cast the given elements to these
    * types.
    */
   private final Set indexEntries = new HashSet();
   private final Set worktreeEntries = new HashSet();
   private final Set extraEntries = new HashSet();

   @Override
   public String toString() {
      // Only index and worktree entries are printed and extra entries are left out, so one index
      // and two worktree entries give index(A), wt(B, C).
      StringBuilder builder = new StringBuilder();
      builder.append("index(");
      this.appendAll(this.indexEntries, builder);
      builder.append("), wt(");
      this.appendAll(this.worktreeEntries, builder);
      builder.append(")");
      return builder.toString();
   }

   public void addIndexEntry(@Nullable IndexStatusType entry) {
      if(entry != null) {
         this.indexEntries.add(entry);
      }
   }

   public void addWorktreeEntry(@Nullable FileStatusType entry) {
      if(entry != null) {
         this.worktreeEntries.add(entry);
      }
   }

   public void addExtraEntry(@Nullable SubmoduleStatusType entry) {
      if(entry != null) {
         this.extraEntries.add(entry);
      }
   }

   public boolean containsAnyIndexEntry(Set entries) {
      // Returns true at the first given entry found in the index set, and an empty argument
      // returns false.
      Iterator iter = entries.iterator();

      IndexStatusType entry;
      do {
         if(!iter.hasNext()) {
            return false;
         }

         entry = (IndexStatusType)iter.next();
      } while(!this.indexEntries.contains(entry));

      return true;
   }

   public boolean containsAnyWorktreeEntry(Set entries) {
      Iterator iter = entries.iterator();

      FileStatusType entry;
      do {
         if(!iter.hasNext()) {
            return false;
         }

         entry = (FileStatusType)iter.next();
      } while(!this.worktreeEntries.contains(entry));

      return true;
   }

   /**
    * Returns false at the first given entry missing from the worktree set, so an empty argument
    * returns true.
    */
   public boolean containsAllWorktreeEntries(Set entries) {
      Iterator iter = entries.iterator();

      FileStatusType entry;
      do {
         if(!iter.hasNext()) {
            return true;
         }

         entry = (FileStatusType)iter.next();
      } while(this.worktreeEntries.contains(entry));

      return false;
   }

   public boolean containsAnyExtraEntry(Set entries) {
      Iterator iter = entries.iterator();

      SubmoduleStatusType entry;
      do {
         if(!iter.hasNext()) {
            return false;
         }

         entry = (SubmoduleStatusType)iter.next();
      } while(!this.extraEntries.contains(entry));

      return true;
   }

   /**
    * Whether every index, working-tree and extra type that occurs in the other entries occurs
    * here too.
    */
   public boolean contains(StatusEntries other) {
      // An empty other always passes, since containsAll of an empty set is true.
      return this.indexEntries.containsAll(other.indexEntries)
         && this.worktreeEntries.containsAll(other.worktreeEntries)
         && this.extraEntries.containsAll(other.extraEntries);
   }

   private void appendAll(Set entries, StringBuilder builder) {
      int i = 0;
      Iterator iter = entries.iterator();

      while(iter.hasNext()) {
         Object entry = iter.next();
         // i becomes 1 after the first element, so the separator goes only between elements.
         if(i != 0) {
            builder.append(", ");
         }

         builder.append(entry);
         i = 1;
      }
   }
}
