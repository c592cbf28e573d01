/*
 * Serves as the base for commands run once per repository. run casts its argument to an
 * EnvironmentFactory and calls executeOnAll. That method opens a client environment for each
 * repository, lets the subclass act through executeInEnvironment, and gathers results and errors.
 * With a single repository, the method returns that repository's result or throws its error; with
 * several, it returns an AggregatedOperationResult.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MultiRepositoryOperation implements CommandSource {
   private final Set repositories;
   private final boolean continueOnError;

   @Nullable
   protected abstract EdtResult executeInEnvironment(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException;

   protected MultiRepositoryOperation(@NotNull Set repositories, boolean continueOnError) {
      this.continueOnError = continueOnError;
      // Copying into a HashSet collapses duplicates, makes the processing order independent of the
      // caller's order, and keeps later changes to the caller's set from affecting this operation.
      this.repositories = new HashSet(repositories);
   }

   @Override
   @NotNull
   public final Set getKeys() {
      // The keys are the repositories' directories, which the refresh after the command scans.
      Set directories = new HashSet();
      for (Object repository : this.repositories) {
         directories.add(((RepositoryRoot) repository).getDirectory());
      }
      return directories;
   }

   @Nullable
   public final EdtResult executeOnAll(@NotNull EnvironmentFactory environments, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
      List results = new ArrayList();
      List errors = new ArrayList();
      // The ProgressIterator also serves as the progress monitor passed to each repository's work.
      ProgressIterator iterator = new ProgressIterator(this.repositories, monitor);

      while (iterator.hasNext()) {
         RepositoryRoot repository = (RepositoryRoot) iterator.next();

         // try-with-resources closes each environment, even when the operation throws.
         try (ClientEnvironment environment = environments.createClientEnvironment(repository)) {
            // Each repository is addressed at its root path.
            EdtResult result = this.executeInEnvironment(new RepoPath(repository, UnixPath.ROOT), environment, outputSink, changeListener, iterator, cancelToken);
            if (result != null) {
               results.add(result);
            }
         } catch (NorteRexException ex) {
            // Without continueOnError, the first failure aborts the loop, and the remaining
            // repositories are skipped.
            if (!this.continueOnError) {
               throw ex;
            }

            errors.add(ex);
         }
      }

      // With one repository, no aggregate is built: its error is rethrown; otherwise, its result,
      // or null, is returned.
      if (this.repositories.size() == 1) {
         if (errors.size() == 1) {
            throw (NorteRexException) errors.get(0);
         }
         if (results.size() == 1) {
            return (EdtResult) results.get(0);
         }
         return null;
      }
      // With several repositories, an aggregate is returned even when it holds no errors and no
      // results.
      return new AggregatedOperationResult(this, errors, results);
   }

   @Override
   @Nullable
   public EdtResult run(@NotNull Object environments, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
      return executeOnAll((EnvironmentFactory) environments, outputSink, changeListener, monitor, cancelToken);
   }
}
