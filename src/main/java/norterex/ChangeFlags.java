/*
 * Derives three booleans from an item's working tree status, submodule detail and index key, used
 * to pick a compare mode; isConflicted holds only for a MODIFIED key, which also sets isChanged.
 */
package norterex;

final class ChangeFlags {
   public final boolean isAdded;
   public final boolean isChanged;
   public final boolean isConflicted;

   ChangeFlags(ItemDetail item) {
      this.isAdded = FileStatusType.isModifiedKind(item.getFileStatusType()) || item.getFileStatusType() == FileStatusType.MODIFIED
              || item.getDetail() == SubmoduleStatusType.UNINITIALIZED;
      IndexStatusType key = item.getKey();
      this.isChanged = key == IndexStatusType.ADDED || key == IndexStatusType.UNCHANGED || key == IndexStatusType.MODIFIED || key == IndexStatusType.REMOVED;
      this.isConflicted = key == IndexStatusType.MODIFIED;
      if (!this.isChanged) {
         Assertions.check(!this.isConflicted);
      }
   }
}
