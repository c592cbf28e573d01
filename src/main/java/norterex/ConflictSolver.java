/*
 * Prepares a three-way merge view for one conflicted file. execute reads the working state's
 * parent, merge parent and common ancestor. It then looks up the file's unresolved record to learn
 * the path each side had. Those revisions are exported to temporary files through
 * RevisionCompareAction, and a CompareRequest goes to the CompareViewFactory. The session is
 * opened on the repository root and released in every case before execute returns.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConflictSolver 
      implements ToolbarContribution {
   
   /**
    * The host passed on to the merge view.
    */
   @NotNull
   private final CommandHost executor;

   /**
    * The file to merge.
    */
   private final Changeset repo;

   /**
    * Control for opening the view to use the merge results.
    * This should be the same as used in {@link ConflictSolverAction}.
    */
   private final CompareViewFactory mergeService;

   public ConflictSolver(@NotNull Changeset src, @NotNull CommandHost host, 
         @NotNull CompareViewFactory view) {
      executor = host;
      mergeService = view;
      repo = src;
   }

   
   public @Nullable EdtResult execute(@NotNull SessionFactory factory, 
         @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken,
   @NotNull DialogParent parent) throws NorteRexException {
      LOG.info("Conflict Solver " + repo);

      CommandSession sess = factory.create(repo.getRoot());
      try {

         WorkingState state = sess.getSession().getDirstate();

         TextSource2 work_rev = state.getParent();
         TextSource2 other_rev = state.getMergeParent();
         TextSource2 base_rev = state.getCommonAncestor();

         // There is a conflict here and they are not set when there is none.
         // Something went wrong here.
         if (work_rev == null || other_rev == null || base_rev == null) {
            LOG.warn("Merging information not found for " + repo + ".");
            // Returning null means no merge view opens; the missing revision is only logged.
            return null;
         }

         UnixPath bf = null;
         UnixPath lf = null;
         UnixPath of = null;

         // The loop stops at the first unresolved record whose path equals the file's repository
         // path; if none matches, all three node paths stay null.
         List unresolved = state.getUnresolved();
         for (UnresolvedFile file : (List<UnresolvedFile>) unresolved) {
            if (Objects.equals(file.getPath(), repo.getRepoPath())) {
               lf = file.getLocalNode();
               of = file.getOtherNode();
               bf = file.getAncestorNode();
               break;
            }
         }
            

         // Each side falls back to the file's own repository path when no record matched or the
         // record had no node for that side.
         UnixPath loc_f = lf != null ? lf : repo.getRepoPath();
         UnixPath oth_f = of != null ? of : repo.getRepoPath();
         UnixPath ances_f = bf != null ? bf : repo.getRepoPath();

         // The base is exported only if it exists in the ancestor revision, otherwise its
         // temporary file stays empty; left and right also fall back to a fresh empty temporary
         // file when resolution returns null.
         File baseFile = resolveRevisionFile(new SourcedPath(base_rev, ances_f), sess);
         File leftFile = resolveRevisionOrEmpty(new SourcedPath(work_rev, loc_f), sess);
         File rightFile = resolveRevisionOrEmpty(new SourcedPath(other_rev, oth_f), sess);

         // The working-directory file is the merge target, shown under the "Working Directory"
         // label.
         File label = repo.getFile();

         CompareRequest mreq =
                  new CompareRequest(repo, leftFile,
                           "Ours", rightFile,
                           "Theirs", label,
                           "Working Directory", baseFile);

         return mergeService.create(repo, mreq, executor, parent);
      }
      catch (IOException e) {
         // IO failures from the temporary-file work are wrapped, so callers see only
         // NorteRexException.
         throw new NorteRexException(e);
      }
      finally {
         sess.release();
      }
   }


   
   /**
    * Returns null only for a null entry; otherwise the path is exported without failing when it is
    * absent from the revision.
    */
   private @Nullable File resolveRevisionFile(@Nullable SourcedPath entry, @NotNull CommandSession sess) throws NorteRexException {
      if (entry == null) {
         return null;
      }

      return RevisionCompareAction.fetchRevisionIfExists(entry.getPath(), entry.getSource(), sess);
   }

   private @NotNull File resolveRevisionOrEmpty(@Nullable SourcedPath entry, @NotNull CommandSession sess) throws NorteRexException {
      File workingFile = resolveRevisionFile(entry, sess);
      if (workingFile != null) {
         return workingFile;
      }

      // Create empty temporary file
      try {
         // The temporary file is named from the repository name and gives the view an empty side
         // to compare.
         return TempFiles.createTempFile("compare", "empty", repo.getName());
      }
      catch (IOException e) {
         throw new NorteRexException(e);
      }
   }

   @Override
   public  @Nullable EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor monitor,
         @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      return execute((SessionFactory) factory, monitor, cancelToken, parent);
   }
}
