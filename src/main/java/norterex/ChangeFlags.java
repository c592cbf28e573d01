package norterex;

final class ChangeFlags {
   public final boolean isAdded;
   public final boolean isChanged;
   public final boolean isConflicted;

   ChangeFlags(ItemDetail item) {
      // The status test or an uninitialized submodule sets the added flag; the change key sets the
      // other two.
      this.isAdded = FileStatusType.isModifiedKind(item.getFileStatusType()) || item.getFileStatusType() == FileStatusType.MODIFIED
              || item.getDetail() == SubmoduleStatusType.UNINITIALIZED;
      ChangeKind2 key = item.getKey();
      this.isChanged = key == ChangeKind2.ADDED || key == ChangeKind2.UNCHANGED || key == ChangeKind2.MODIFIED || key == ChangeKind2.REMOVED;
      // Conflicted is a subset of changed, since MODIFIED is one of the changed keys; the
      // assertion keeps that rule.
      this.isConflicted = key == ChangeKind2.MODIFIED;
      if (!this.isChanged) {
         Assertions.check(!this.isConflicted);
      }
   }
}
