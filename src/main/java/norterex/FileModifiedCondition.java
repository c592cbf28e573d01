package norterex;

import java.util.List;
import java.util.Objects;

/**
 * A wait condition that succeeds once the Files view is anchored on the comment's commit and lists
 * the comment's file, and it selects that row. While another commit is anchored it keeps asking to
 * retry. Once the right commit is anchored but the file is absent, it fails at once.
 */
class FileModifiedCondition implements WaitCondition {
   final CommitFileReference file;
   final JumpToCommitAction jumpAction;

   FileModifiedCondition(JumpToCommitAction jumpAction, CommitFileReference file) {
      this.jumpAction = jumpAction;
      this.file = file;
   }

   @Override
   public boolean isDisposed() {
      return this.jumpAction.commitStore.isTableDisposed();
   }

   @Override
   public boolean check() throws WaitFailedException {
      if(!Objects.equals(this.jumpAction.commitStore.getAnchorKey(), this.file.getSettings())) {
         // The anchor has not switched yet, so it reports not done and the caller polls again.
         return false;
      } else {
         UnixPath path = this.file.getRepo();
         AcceleratorTable table = this.jumpAction.commitStore.getTable();
         for(CommitContext row : (List<CommitContext>)table.getRows()) {
            if(Objects.equals(row.getRefs(), path)) {
               table.selectItem(row);
               return true;
            }
         }

         // The right commit is loaded but the file is not among its rows. Throwing ends the whole
         // wait at once instead of using up the remaining attempts.
         throw new WaitFailedException("File " + PathUtils2.toRelativeString(this.file.getRepo()) + " could not be found as modified in commit " + ShortSha.shortenSource(this.file.getSettings()));
      }
   }
}
