/*
 * Counterpart of CheckableAction for a form element. apply forwards enablement to
 * EnablementRule.updateToggle, and getValue runs the element's execute when refreshOnRun is set.
 */
package norterex;

import java.util.List;

class CommandAction implements ItemAction {
   private final FormElement target;
   private final boolean refreshOnRun;
   private final boolean refreshOnApply;

   CommandAction(FormElement target, boolean refreshOnRun, boolean refreshOnApply) {
      this.target = target;
      this.refreshOnRun = refreshOnRun;
      this.refreshOnApply = refreshOnApply;
   }

   @Override
   public void apply(boolean enabled, List items) {
      EnablementRule.updateToggle(this.target, enabled, this.refreshOnApply, items);
   }

   @Override
   public boolean getValue() {
      // Reports true only after execute has run; with refreshOnRun off nothing happens.
      if (!this.refreshOnRun) {
         return false;
      } else {
         this.target.execute();
         return true;
      }
   }
}
