/*
 * Action that, when run, asks InlineHelpSupport to register the default views, using the Settings
 * and ListenerList it was built with. Both constructor arguments are checked for null and kept for
 * every run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WorkspaceOpenAction extends UiAction {
   private final Settings context;
   private final ListenerList listener;

   public WorkspaceOpenAction(@NotNull Settings context, @NotNull ListenerList listener) {
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (listener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.context = context;
         this.listener = listener;
      }
   }

   @Override
   protected void executeAction() {
      // No state is kept between runs; each run passes the same two objects again.
      InlineHelpSupport.registerDefaultViews(this.context, this.listener);
   }
}
