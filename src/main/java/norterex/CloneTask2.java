/*
 * Runs the background part of an SVN detached-HEAD fetch for one repository. run reads the head
 * state; on DETACHED_FETCH it marks itself active with the manager and fetches while four listener
 * objects store progress, status text and byte counts in this task's fields and poll its cancel
 * flag. When the state then reads DETACHED_JOIN the manager starts a join worker, and removeClone
 * runs on every exit from run.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class CloneTask2 implements Runnable {
   private static final Logger2 log = LoggerFactory.getLogger("norterex.clone.svn");
   private final RepositoryRoot repository;
   private final UnixPath listener;
   private final Scheduler environmentFactory;
   final SvnCloneManager manager;
   private final DialogParent dialogParent;
   /**
    * Raised by cancel and read through CancelCheck while the fetch runs.
    */
   boolean cancelled;
   /**
    * Fraction of the transfer done, written by CloneTransferListener; it stays null until the
    * first report, which the manager shows as Initializing.
    */
   Double progress;
   long bytesReceived;
   /**
    * Written by TextListener; the manager checks only whether it is null, to decide whether to
    * show the byte count.
    */
   String statusText;

   public CloneTask2(
      @NotNull RepositoryRoot repository, @NotNull UnixPath listener, @NotNull Scheduler scheduler, @NotNull SvnCloneManager manager, @NotNull DialogParent dialogParent
   ) {
      if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (listener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (scheduler == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (manager == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (dialogParent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else {
         this.repository = repository;
         this.listener = listener;
         this.environmentFactory = scheduler;
         this.manager = manager;
         this.dialogParent = dialogParent;
      }
   }

   @Override
   public void run() {
      // Priority 1 equals Thread.MIN_PRIORITY, the lowest a Java thread can have.
      Thread.currentThread().setPriority(1);

      try {
         ClientConfig config = this.environmentFactory.createClientEnvironmentGlobals();
         // Uses a local repository manager rooted at the git executable's directory, keeping the
         // other global settings.
         LocalRepositoryManager repoManager = new LocalRepositoryManager(config.getGitExecutable().getDirectory());
         ClientConfig clientConfig = new ClientConfig(config.getGitExecutable(), config.getDirectory(), repoManager, config.getSvnOptions());
         ScanOptions scanOptions = ScanOptions.DEFAULT;
         DetachedCheckoutState headState;

         // The environment is closed before either catch block runs and before the join check
         // below.
         try (ClientEnvironment env = new ClientEnvironment(this.repository, clientConfig, new DefaultEnvironmentFactory(clientConfig, scanOptions), scanOptions, 0)) {
            SvnOperations svn = env.getSvnCommand();
            headState = svn.getHeadState();
            // A null state ends the task with nothing fetched; the outer finally still unregisters
            // it.
            if (headState == null) {
               return;
            }

            if (headState == DetachedCheckoutState.DETACHED_FETCH) {
               log.debug("Continuing detached clone for " + this.repository.getDirectory());
               // Only active tasks appear in the manager's status text; the inner finally clears
               // the mark even when the fetch throws.
               this.manager.setCloneActive(this, true);

               try {
                  svn.fetchWithSpec(CommandListener.silent, new CloneTransferListener(this), new TextListener(this), new CancelCheck(this), new ByteCounter(this));
                  log.debug("Finished detached clone for " + this.repository);
               } finally {
                  this.manager.setCloneActive(this, false);
               }

               headState = svn.getHeadState();
            }
         } catch (OperationCancelledException ex) {
            log.error(ex.getMessage(), ex);
            return;
         } catch (NorteRexException ex) {
            log.error(ex.getMessage(), ex);
            ErrorDialogs.showError(ex, false, this.dialogParent);
            return;
         }

         if (headState == DetachedCheckoutState.DETACHED_JOIN) {
            // The manager ignores this when a join worker already exists for the directory.
            this.manager.startCloneWorker(this);
         }
      } finally {
         this.manager.removeClone(this);
      }
   }

   @NotNull
   public RepositoryRoot getRepository() {
      RepositoryRoot repository = this.repository;
      if (repository == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return repository;
      }
   }

   @NotNull
   public File getDirectory() {
      File file = this.repository.getDirectory();
      if (file == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return file;
      }
   }

   @NotNull
   public UnixPath getCloneListener() {
      UnixPath listener = this.listener;
      if (listener == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return listener;
      }
   }

   public synchronized Double getProgress() {
      return this.progress;
   }

   public synchronized long getBytesReceived() {
      return this.bytesReceived;
   }

   public synchronized String getStatusText() {
      return this.statusText;
   }

   public synchronized void cancel() {
      // Only raises the flag; the fetch sees it through CancelCheck.
      this.cancelled = true;
   }
}
