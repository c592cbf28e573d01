/*
 * Context action that starts an SVN import into a missing repository. It passes the target, the
 * current head's directory when the snapshot is valid, and the target's repository to
 * cloneHandler. It registers itself on construction and is applicable to any target. performOn and
 * isApplicableTo cast their argument to RepositoryStateTracker.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneFromSvnAction extends ContextAction {
   /**
    * Read once when the class loads: clone.svnAllowed decides, and clone.svn-allowed is consulted
    * only as its default, which in turn defaults to true.
    */
   public static final boolean svnAllowed = SystemProps.getBooleanProperty("clone.svnAllowed", SystemProps.getBooleanProperty("clone.svn-allowed", true));
   @NotNull
   private final MissingRepositoryAction target;
   @NotNull
   private final ResultListener cloneHandler;

   public CloneFromSvnAction(@NotNull MissingRepositoryAction varDesc, @NotNull RepositoryStateTracker context, @NotNull ResultListener cloneHandler) {
      super(context);

      if (varDesc == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

      } else if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));

      } else if (cloneHandler == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));

      } else {
         this.target = varDesc;
         this.cloneHandler = cloneHandler;
         // Registration happens last, after both fields are set.
         this.register();
      }
   }

   protected boolean isApplicable(@NotNull RepositoryStateTracker context) {
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return true;
      }
   }

   protected void runClone(@NotNull RepositoryStateTracker context) {
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

      } else {
         // Null when there is no head or it is not valid; runImport receives that null as is.
         File repoRef = getSelectedFile(context);
         this.cloneHandler.runImport(null, this.target, repoRef, this.target.getRepository());
      }
   }

   @Nullable
   private static File getSelectedFile(RepositoryStateTracker context) {
      // The tracker must be a RepoView, or the cast throws ClassCastException.
      GitRepoSnapshot repositoryRef = ((RepoView)context).getHead();
      // Only a VALID snapshot's directory is used; any other mode yields null.
      return repositoryRef != null && repositoryRef.getMode() == ValidityStatus.VALID ? repositoryRef.getDirectory() : null;
   }

   @Override
   protected void performOn(@NotNull Object target) {
      if (target == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

      } else {
         this.runClone((RepositoryStateTracker)target);

      }

   }

   @Override
   protected boolean isApplicableTo(@NotNull Object target) {
      if (target == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return this.isApplicable((RepositoryStateTracker)target);
      }
   }
}
