/*
 * Resolves a conflicted path by adding it to the index. When resolveTheirs is set, it first checks
 * out the THEIRS-stage commit inside the repository found at that path. The nested repository gets
 * its own client environment, which is closed before staging continues. Staging and the change
 * notification run in both modes.
 */
package norterex;

import java.util.Collections;
import java.util.List;

final class ResolveConflictOperation extends RepositoryGroupedTask {
   private final boolean resolveTheirs;

   public ResolveConflictOperation(Changeset changeset, boolean resolveTheirs) {
      super(Collections.singleton(changeset));
      this.resolveTheirs = resolveTheirs;
   }

   @Override
   protected void executeGroup(List paths, ClientEnvironment environment, OutputLineSink outputSink, CollectionChangeListener listener, ProgressMonitor progressMonitor, CancelToken cancelToken) throws NorteRexException {
      Log.info("Resolve " + paths + " (resolveTheirs=" + this.resolveTheirs + ")");
      CommandListener output = outputSink.getOutputMode();
      if (this.resolveTheirs) {
         // The THEIRS branch handles exactly one path; the check fails for any other count.
         Assertions.check(paths.size() == 1);
         UnixPath path = (UnixPath) paths.get(0);
         // The path is treated as a nested repository, so the id recorded for the THEIRS merge
         // stage is the commit to check out there.
         TextSource2 commit = environment.getRepositoryFileAccess().getBlobId(path, MergeStage.THEIRS);
         // Without a THEIRS stage entry there is nothing to check out, so the operation fails
         // before it touches the nested repository.
         if (commit == null) {
            throw new NorteRexException("Can't determine 'theirs' commit for " + path);
         } else {
            DirectoryRepository directoryRepository = new DirectoryRepository(environment.getRepository().resolve(path));
            ClientEnvironment environment2 = environment.getEnvironmentFactory().createClientEnvironment(directoryRepository);
            Throwable exception = null;

            try {
               // If the path is not a valid repository, the checkout is skipped without error and
               // the path is still staged below.
               if(environment2.isValidRepository()) {
                  environment2.getGitCheckoutCommand().checkout(new LabeledValue(commit), null, false, false, false, output, progressMonitor);
               }
            } catch (Throwable throwable) {
               exception = throwable;
               throw throwable;
            } finally {
               if((environment2 != null)) {
                  if(exception != null) {
                     try {
                        environment2.close();
                     } catch (Throwable thrown) {
                        exception.addSuppressed(thrown);
                     }
                  } else {
                     environment2.close();
                  }
               }

            }
         }
      }

      // Adding the path to the index marks the conflict as resolved; in THEIRS mode this happens
      // after the checkout.
      environment.getAddCommand().addPaths(paths, false, output, progressMonitor);
      // EMPTY depth reports only the listed paths as changed, not their contents.
      listener.notifyItemsChanged(paths, DepthLevel.EMPTY, false);
   }
}
