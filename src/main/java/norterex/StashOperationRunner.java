/*
 * Background runner that opens the Git conflict solver for the first file of the enclosing
 * ApplyResolutionTask. run receives the environment factory as an untyped Object and forwards it
 * to runStash. runStash creates a client environment for the outer operation's repository, returns
 * GitConflictSolver's result and closes the environment whether or not that call throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashOperationRunner implements CommandRunner2 {
   final TaskQueue taskRunner;
   /**
    * Enclosing task: its files supply the changeset, and its parent's operation supplies the
    * repository and the callback.
    */
   final ApplyResolutionTask outer;

   StashOperationRunner(ApplyResolutionTask outer, TaskQueue taskRunner) {
      this.outer = outer;
      this.taskRunner = taskRunner;
   }

   @Nullable
   public EdtResult runStash(@NotNull EnvironmentFactory f, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      if(f == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if(progress == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }  else if(cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         // A new environment is created on each run, scoped to the outer operation's repository.
         ClientEnvironment environment = f.createClientEnvironment(this.outer.parent.operation.repository);
         Throwable exception = null;

         try {
            // Only the first entry of outer.files is used. An empty collection makes next() throw
            // NoSuchElementException, and the environment is still closed in finally.
            return GitConflictSolver.openSolverOrFail((Changeset)this.outer.files.iterator().next(), environment, this.outer.parent.operation.callback, this.taskRunner, parent);
         } catch (Throwable exception1) {
            // Records the error so that a close failure in finally is added as suppressed rather
            // than replacing it.
            exception = exception1;
            throw exception1;
         } finally {
            if(environment != null) {
               if(exception != null) {
                  try {
                     environment.close();
                  } catch (Throwable thrown) {
                     exception.addSuppressed(thrown);
                  }
               } else {
                  environment.close();
               }
            }

         }
      }
   }

   @Override
   @Nullable
   public EdtResult run(@NotNull Object o, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      if(o == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if(progress == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      }  else if(cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         // The cast expects the first argument to be an EnvironmentFactory; any other type throws
         // ClassCastException.
         return this.runStash((EnvironmentFactory)o, progress, cancelToken, parent);
      }
   }
}
