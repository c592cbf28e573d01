/*
 * Background command that opens a local repository using the configured Git executable, lists its
 * branches and hands them to the listener together with the repository directory. An invalid
 * repository is reported as a NorteRexException before any listing starts. The handle is released
 * in a finally block, so it is freed even when listing throws.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ListRevisionsTask extends AbstractCommand2 {
   private final GitExecutable gitExecutable;
   private final File repositoryDir;
   private final ResultListener2 listener;

   public ListRevisionsTask(ResultListener2 resultListener, GitExecutable executable, File repositoryDir) {
      this.gitExecutable = executable;
      this.repositoryDir = repositoryDir;
      this.listener = resultListener;
   }

   @Override
   protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
      LocalRepositoryManager manager = new LocalRepositoryManager(this.gitExecutable.getDirectory());
      GitRepositoryHandle repo = manager.createRepository(this.repositoryDir);
      if (!repo.isValid()) {
         throw new NorteRexException("Repository '" + repo.getDirectory() + "' is not valid.");
      } else {
         List refs;
         try {
            refs = BranchRefs2.listBranches(repo);
         } finally {
            repo.release();
         }

         // A listing failure throws past this call, so the listener only ever receives a complete
         // branch list.
         this.listener.onRevisionsLoaded(this.repositoryDir, refs);
         return null;
      }
   }
}
