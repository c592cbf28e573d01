package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The background part of a jump. It loads and reveals the anchor commit, checks on the UI thread
 * that the graph now selects it, and for file comments waits for the Files view and the changes
 * panel. Each outcome becomes an EdtResult for the UI thread: a load-failure dialog, a
 * could-not-reveal message, a graph refresh for comments without a file, or null once the file is
 * shown.
 */
class JumpToCommitTask implements UpdateRequest {
   final Revelation command;
   final TextSource2 anchorCommit;
   final JumpToCommitAction jumpAction;

   JumpToCommitTask(JumpToCommitAction jumpAction, Revelation command, TextSource2 anchorCommit) {
      this.jumpAction = jumpAction;
      this.command = command;
      this.anchorCommit = anchorCommit;
   }

   @Override
   @Nullable
   public EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws TaskCancelledException {
      if(monitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else if(cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      } else {
         // Marks the task as cancellable before the long load starts.
         cancelToken.setCancellable(true);
         long startMillis = System.currentTimeMillis();

         try {
            try {
               // A load cancellation becomes TaskCancelledException; any other load failure becomes
               // an error result instead of an exception.
               this.jumpAction.commitLoader.revealInto(this.command, monitor, cancelToken);
            } catch (OperationCancelledException e) {
               throw new TaskCancelledException();
            } catch (NorteRexException e) {
               return new CommitLoadFailureResult(this, e);
            }

            // The selection is read on the UI thread. Missing details give null, which never
            // equals a non-null anchor commit.
            if(!Objects.equals(UiThread.syncEvaluate(() -> {
               ItemDetails details = (ItemDetails)this.jumpAction.treeModel.getSelectedDetails();
               return details != null?details.getCommit():null;
            }, this.jumpAction.treeModel), this.anchorCommit)) {
               // The selected commit is not the anchor, so the task reports this instead of
               // waiting for the file.
               return this.jumpAction.createCommentRevealResult(this.jumpAction.context, "Most likely, its anchor commit " + ShortSha.shortenSource(this.anchorCommit) + " is not reachable from the currently selected Branches.");
            }

            monitor.setText("Selecting comment.");
            if(!(this.jumpAction.context instanceof CommitFileReference)) {
               // Comments without a file stop here, and the UI thread only refreshes the graph.
               return new RefreshResult(this);
            }

            CommitFileReference file = (CommitFileReference)this.jumpAction.context;

            try {
               // The waits throw WaitFailedException without declaring it; this lets it be caught below.
               if(false) {
                  throw (WaitFailedException)null;
               }
               monitor.setText("Selecting file \'" + PathUtils2.toRelativeString(file.getRepo()) + "\'.");
               JumpToCommitAction.awaitCommitInfo(this.jumpAction, file);
               monitor.setText("Displaying changes for \'" + PathUtils2.toRelativeString(file.getRepo()) + "\'.");
               JumpToCommitAction.awaitChangesDisplay(this.jumpAction, file);
               // A null result leaves nothing for the UI thread, because the file and line are
               // already shown.
               return null;
            } catch (WaitFailedException e) {
               return this.jumpAction.createCommentRevealResult(this.jumpAction.context, e.getMessage());
            }
         } finally {
            long endMillis = System.currentTimeMillis();
            // The task takes at least 300 ms.
            if(endMillis - startMillis < 300L) {
               // For example, a 120 ms run sleeps (300 - 120) / 1000 = 0.18 s. This also applies
               // on the early returns and when an exception is thrown.
               ThreadUtils.sleepSeconds((300L - (endMillis - startMillis)) / 1000.0);
            }

         }

      }
   }
}
