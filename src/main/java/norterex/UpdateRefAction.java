/*
 * Moves one ref to a given commit in one repository. A tag is created through the tag create
 * command at the commit, passing the existing tag object's full message when one is found. Any
 * other ref goes through the ref update command with a message naming the application path. The
 * head ref itself is refused, and the caller is pointed to Check Out or Reset.
 */
package norterex;

import lombok.SneakyThrows;

import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

public final class UpdateRefAction extends SingleRepositoryTask {
   @NotNull
   private final BranchName ref;
   @NotNull
   private final TextSource2 commitId;

   public UpdateRefAction(@NotNull BranchName ref, @NotNull TextSource2 commitId, @NotNull RepositoryRoot repository) {
      super(repository);

      if (ref == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (commitId == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.ref = ref;
         this.commitId = commitId;
      }
   }

   @Override
   @SneakyThrows
   protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment repositoryEnvironment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) {
      // All six arguments are checked in order, each failure reporting its zero-based index.
      if (changeset == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (repositoryEnvironment == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (outputSink == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (changeListener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (progressMonitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         Log.info("Update ref " + this.ref + " to " + this.commitId + ".");

         // Refused because moving the head ref would change the checked-out state, which Check Out
         // or Reset handle.
         if (this.ref.equals(repositoryEnvironment.getGitRepo().getHeadRef())) {
            throw new NorteRexException("Can't update HEAD ref.", "Use Check Out or Reset to alter the HEAD.");
         } else {
            if (this.ref.isTag()) {
               // When findTag yields no RevTag, null is passed as the tag message.
               RevTag currentTag = RefSource.findTag(this.ref, new RevWalk(repositoryEnvironment.getGitRepo().getRepository()), repositoryEnvironment.getGitRepo().getRepository());
               // The tag's title is used as its name, and the target commit is wrapped in
               // LabeledValue.
               repositoryEnvironment.getTagCreateCommand().create(this.ref.getTitle(), new LabeledValue(this.commitId), true, false, currentTag != null ? currentTag.getFullMessage() : null, outputSink.getOutputMode());
            } else {
               repositoryEnvironment.getRefUpdateCommand().update(this.ref, this.commitId, "Ref changed by " + AppLocations.getSecondaryPath(), outputSink.getOutputMode());
            }

            // Notifies with DepthLevel.EMPTY rather than INFINITY, because moving a ref other than
            // the head changes no working-tree files.
            changeListener.notifyChanged(changeset, DepthLevel.EMPTY, false);
            return null;
         }
      }
   }
}
