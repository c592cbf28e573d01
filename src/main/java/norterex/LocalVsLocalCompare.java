/*
 * Opens a side-by-side compare of two changesets that may live in different repositories. execute
 * resolves a file for each side with a session on that side's own root. It then wraps each file
 * with a label, an optional ExportWriter and an image cache from the CompareLauncher2, and asks
 * that launcher to open the compare. The current flags chosen in CompareSelectionAction decide
 * both where each file comes from and how it is labelled.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalVsLocalCompare implements ToolbarContribution {

   private final Changeset left;
   private final boolean leftCurrent;
   private final Changeset right;
   private final boolean rightCurrent;
   private final CompareLauncher2 diffService;


   public LocalVsLocalCompare(Changeset left, boolean leftCurrent, Changeset right,
            boolean rightCurrent, CompareLauncher2 service) {
      this.left = left;
      this.leftCurrent = leftCurrent;
      this.right = right;
      this.rightCurrent = rightCurrent;
      diffService = service;
   }



   public @Nullable EdtResult execute(@NotNull SessionFactory factory,
            @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken,
            @NotNull DialogParent parent) throws NorteRexException {
      LOG.info("Compare Local vs. Local " + left + " - " + right);

      File leftFile;
      File rightFile;
      // Each side is resolved through a session from its own repository.
      CommandSession sess = factory.create(left.getRoot());
      try {
         leftFile = prepareFile(left, leftCurrent, sess);
      }
      finally {
         sess.release();
      }
      // The left session is released before this one opens, so at most one session is held at a
      // time.
      CommandSession rightSess = factory.create(right.getRoot());
      try {
         rightFile = prepareFile(right, rightCurrent, rightSess);
      }
      finally {
         rightSess.release();
      }

      Identified leftIc = diffService.create(left, true);
      Identified rightIc = diffService.create(right, true);


      ExportWriter leftWriter = null;
      String leftLabel;
      UnixPath leftPath = left.getRepoPath();
      // A current side gets the " (CURRENT)" suffix and no writer; a non-current side gets an
      // ExportWriter on its file and the bare path. Example: if the relative strings are a/x.txt
      // (current) and b/x.txt, the title becomes "[a/x.txt (CURRENT)] - [b/x.txt]".
      if (leftCurrent) {
         leftLabel = leftPath.toRelativeString() + " (CURRENT)";
      }
      else {
         leftWriter = new ExportWriter(leftFile, leftIc, leftIc);
         leftLabel = leftPath.toRelativeString();
      }

      ExportWriter rightWriter = null;
      String rightLabel;
      UnixPath rightPath = right.getRepoPath();
      if (rightCurrent) {
         rightLabel = rightPath.toRelativeString() + " (CURRENT)";
      }
      else {
         rightWriter = new ExportWriter(rightFile, rightIc, rightIc);
         rightLabel = rightPath.toRelativeString();
      }

      RevisionFile leftSide =
               RevisionFile.createWithContent(leftPath.getName(), leftFile,
                        leftLabel, leftWriter, leftIc, null, left);
      RevisionFile rightSide =
               RevisionFile.createWithContent(rightPath.getName(), rightFile,
                        rightLabel, rightWriter, rightIc, null, right);

      return diffService.openCompare(leftSide, rightSide, "[" + leftLabel + "] - [" + rightLabel + "]", true, parent);
   }



   /**
    * For a current node, the head revision of its path is exported to a read-only temporary file,
    * and the call fails if the path is absent from head. Otherwise the file is resolved under the
    * node's root. The SourcedPath on ROOT only carries the head revision.
    */
   private static File prepareFile(Changeset node, boolean isCurrent, CommandSession sess)
            throws NorteRexException {
      File result;
      TextSource2 head = sess.getSession().getHeadRevision();

      SourcedPath path = new SourcedPath(head, UnixPath.ROOT);

      if (isCurrent) {
         result = RevisionCompareAction.fetchRevision(node.getRepoPath(), path.getSource(), sess);
      }
      else {
         result = node.getRoot().resolve(node.getRepoPath());
      }

      return result;
   }

   @Override
   public @Nullable EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor monitor,
            @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      return execute((SessionFactory) factory, monitor, cancelToken, parent);
   }
}
