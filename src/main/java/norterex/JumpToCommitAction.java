package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A UI action that jumps from a comment to its anchor commit and, for file comments, on to the
 * file and line. executeAction clears the Files view selection and starts a JumpToCommitTask in a
 * progress dialog. The task reveals the commit, then uses the static await helpers, which poll
 * WaitCondition objects on the UI thread until the Files view lists the file and the changes panel
 * shows it. The package-visible fields are read by that task, by the conditions and by the result
 * classes.
 */
final class JumpToCommitAction extends UiAction {
   final LogEntry2 context;
   final GraphModel commitLoader;
   final GitLogGraph treeModel;
   final FilesViewModel commitStore;
   final CommitListPanel statusModel;
   final DateFormats2 viewSettings;
   private final TaskContext executor;
   private final DialogParent dialogParent;

   public JumpToCommitAction(@NotNull LogEntry2 context, @NotNull GraphModel commitLoader, @NotNull GitLogGraph treeModel, @NotNull FilesViewModel commitStore, @NotNull CommitListPanel statusModel, @NotNull DateFormats2 viewSettings, @NotNull TaskContext executor, @NotNull DialogParent taskQueue) {
      super();
      if(context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      }
      if(commitLoader == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      }
      if(treeModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
      }
      if(commitStore == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
      }
      if(statusModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
      }
      if(viewSettings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
      }
      if(executor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
      }
      if(taskQueue == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"7"}));
      }
      this.context = context;
      this.commitLoader = commitLoader;
      this.treeModel = treeModel;
      this.commitStore = commitStore;
      this.statusModel = statusModel;
      this.viewSettings = viewSettings;
      this.executor = executor;
      this.dialogParent = taskQueue;
      // This name also serves as the progress dialog title and the error dialog title.
      this.setName("Jump To");
   }

   @Override
   protected void executeAction() {
      TextSource2 anchorCommit = this.context.getSettings();
      this.commitStore.clearSelection();
      Revelation revelation = new Revelation(anchorCommit, null, RevealMode.SET);
      // Records the rows the tree model shows now as the revelation's root, so the reveal starts
      // from what is shown now.
      revelation.setRoot(Revelation.buildFingerprint(this.treeModel));
      // The dialog is titled with the action name and runs the task on the given executor.
      ProgressDialog.showTask(new JumpToCommitTask(this, revelation, anchorCommit), this.executor, this.getName(), true, false, this.dialogParent);
   }

   /**
    * Builds the error result that the task returns whenever the comment cannot be revealed.
    */
   @NotNull
   final EdtResult createCommentRevealResult(LogEntry2 entry, String message) {
      RevealCommentResult result = new RevealCommentResult(this, entry, message);
      if(result == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return result;
      }
   }

   private void waitForCommitInfo(CommitFileReference file) {
      waitUntil(new FileModifiedCondition(this, file), '\u001e', 0.1D, "Commit information for " + ShortSha.shortenSource(file.getSettings()) + " could not be determined within reasonable time.");
   }

   private void waitForChangesDisplay(@NotNull CommitFileReference file) {
      if(file == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         // '\n' is char 10, so this allows up to 10 checks 0.3 s apart, again about 3 s.
         waitUntil(new ChangesDisplayedCondition(this, file), '\n', 0.3D, "Changes display for " + PathUtils2.toRelativeString(file.getRepo()) + " could not be loaded within reasonable time.");
      }
   }

   // Polls the condition on the UI thread, pausing between attempts, until it reports success.
   private static void waitUntil(final WaitCondition condition, int attempts, double delaySeconds, final String failureMessage) {
      try {
         for(int attempt = 0; attempt < attempts; ++attempt) {
            // One-element arrays let the anonymous Runnable hand its result and any failure back
            // to this thread.
            final WaitFailedException[] failure = new WaitFailedException[1];
            // done starts true, so if the Runnable does not run, the wait returns as finished.
            final boolean[] done = new boolean[]{true};
            UiThread.syncExecUnless(new Runnable() {
               public void run() {
                  try {
                     done[0] = condition.check();
                  } catch (WaitFailedException e) {
                     failure[0] = e;
                  }

               }
            }, condition);
            if(failure[0] != null) {
               // A failure from check ends the wait at once, skipping the remaining attempts.
               throw failure[0];
            }

            if(done[0]) {
               return;
            }

            ThreadUtils.sleepSeconds(delaySeconds);
         }

         // Every attempt reported not done, so the wait fails with the caller's message.
         throw new WaitFailedException(failureMessage);
      } catch (Throwable e) {
         // Every throwable, including WaitFailedException, leaves through sneakyThrow without
         // being declared.
         throw sneakyThrow(e);
      }
   }

   /**
    * Static entry points through which JumpToCommitTask starts the private waits.
    */
   static void awaitCommitInfo(JumpToCommitAction action, CommitFileReference file) {
      action.waitForCommitInfo(file);
   }

   static void awaitChangesDisplay(JumpToCommitAction action, CommitFileReference file) {
      action.waitForChangesDisplay(file);
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at run time, so the original throwable propagates unchanged; the return
      // type only lets callers write throw.
      throw (T) thrown;
   }
}
