/*
 * A UI action that, when run, opens the wrapped OpenRepositoryCommand with the stored
 * DialogParent. Both values are required at construction, so executeAction needs no null checks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RunCommand extends UiAction {
   private final OpenRepositoryCommand target;
   private final DialogParent dialogParent;

   public RunCommand(@NotNull OpenRepositoryCommand path, @NotNull DialogParent request) {
      if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (request == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.target = path;
         this.dialogParent = request;
      }
   }

   @Override
   protected void executeAction() {
      this.target.open(this.dialogParent);
   }
}
