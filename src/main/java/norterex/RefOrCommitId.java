/*
 * Names a revision either by a Git ref or by a commit id. Each constructor sets exactly one field
 * and leaves the other null, so isRef and isCommit are never both true. DEFAULT refers to HEAD.
 * The getter for each kind goes through Diagnostics.requireNotNull, so callers check the kind
 * first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RefOrCommitId
{
   public static final RefOrCommitId DEFAULT = new RefOrCommitId(GitRef.HEAD);
   private final GitRef ref;
   private final CommitHash commitId;

   public RefOrCommitId(@NotNull GitRef ref1)
   {
      if(ref1 == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      ref = ref1;
      commitId = null;
   }

   public RefOrCommitId(@NotNull CommitHash commitId1)
   {
      if(commitId1 == null)
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      ref = null;
      commitId = commitId1;
   }

   public boolean isCommit()
   {
      return commitId != null;
   }

   public boolean isRef()
   {
      return ref != null;
   }

   @NotNull
   public GitRef getRef()
   {
      Diagnostics.requireNotNull(ref);
      GitRef ref1 = ref;
      if(ref1 == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return ref1;
   }

   @NotNull
   public CommitHash getCommitId()
   {
      Diagnostics.requireNotNull(commitId);
      CommitHash commitId1 = commitId;
      if(commitId1 == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
      return commitId1;
   }

   @NotNull
   public String getDisplayName()
   {
      // A ref shows its full name and a commit shows its id's string form.
      String displayName = ref != null? ref.getName(): commitId.toString();

      if(displayName == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

      return displayName;
   }

   @Override
   public String toString()
   {
      return getDisplayName();
   }

   @NotNull
   public String getShortName()
   {
      // For a ref this is the name of its ref type, not the ref's own name; for a commit it equals
      // getDisplayName.
      String shortName = ref != null? ref.getRefType().getName(): commitId.toString();

      if(shortName == null)
         throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));

      return shortName;
   }
}
