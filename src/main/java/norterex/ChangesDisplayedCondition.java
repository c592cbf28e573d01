/*
 * A wait condition that succeeds once the commit list panel shows the comment's file. It compares
 * the commit and path of the shown entry with the comment's own and, on a match, scrolls to the
 * comment's line. It counts as disposed when the panel is disposed.
 */
package norterex;

import java.util.Objects;

class ChangesDisplayedCondition implements WaitCondition {
   final CommitFileReference file;
   final JumpToCommitAction jumpAction;

   ChangesDisplayedCondition(JumpToCommitAction jumpAction, CommitFileReference file) {
      this.jumpAction = jumpAction;
      this.file = file;
   }

   @Override
   public boolean isDisposed() {
      return this.jumpAction.statusModel.isDisposed();
   }

   @Override
   public boolean check() {
      if(!this.jumpAction.statusModel.hasFile()) {
         // With no file shown, the check reports done, so the wait ends without scrolling.
         return true;
      } else {
         ChangeEntry3 entry = (ChangeEntry3) this.jumpAction.statusModel.getFile();
         RefPair detail = entry != null?entry.getDetail():null;
         TextSource2 commit = detail != null? detail.getFirst():null;
         UnixPath path = entry != null?entry.getCommit():null;
         // A null entry or detail gives null values, which match only if the comment's own value
         // is also null.
         if(Objects.equals(this.file.getSettings(), commit) && Objects.equals(this.file.getRepo(), path)) {
            int lineIndex = this.file.getLineIndex();
            this.jumpAction.statusModel.scrollToLine(lineIndex);
            return true;
         } else {
            return false;
         }
      }
   }
}
