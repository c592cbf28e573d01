/*
 * Represents one rebase offered by RebaseActionFactory and holds the target commit, the branch to
 * move and its base. createCommand builds a GitRebaseTask from these values, the factory's shared
 * callback and the dialog parent. The name, texts, repository and context are passed to
 * BaseActionDescriptor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseBranchRangeAction extends BaseActionDescriptor {
   final TextSource2 target;
   final BranchName range;
   final TextSource2 base;
   final RebaseActionFactory factory;

   RebaseBranchRangeAction(RebaseActionFactory factory, String name, String title, String description, RepositoryRoot repository, ViewActionContext context, TextSource2 target, BranchName range, TextSource2 base) {
      super(name, title, description, repository, context);
      this.factory = factory;
      this.target = target;
      this.range = range;
      this.base = base;
   }

   @Override
   @NotNull
   protected CommandSource createCommand(@NotNull RepositoryRoot repository, @NotNull DialogParent parent) {
      if(repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      } else {
         // Passes the target, branch and base in the order createWithBranch expects; a null result
         // raises IllegalStateException.
         CommandSource operation = GitRebaseTask.createWithBranch(this.target, repository, this.range, this.base, this.factory.callback, parent);
         if(operation == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return operation;
         }
      }
   }
}
