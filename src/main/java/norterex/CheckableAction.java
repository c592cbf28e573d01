/*
 * An ItemAction that drives a checkable editor. apply passes enablement to
 * EnablementRule.updateField, and getValue focuses the editor when refreshOnRun is set.
 */
package norterex;

import java.util.List;

/**
 * Like CommandAction, but for a checkable editor, which is focused on run.
 */
class CheckableAction implements ItemAction {
   private final CheckableEditor target;
   private final boolean refreshOnRun;
   private final boolean refreshOnApply;

   CheckableAction(CheckableEditor target, boolean refreshOnRun, boolean refreshOnApply) {
      this.target = target;
      this.refreshOnRun = refreshOnRun;
      this.refreshOnApply = refreshOnApply;
   }

   @Override
   public void apply(boolean enabled, List items) {
      // refreshOnApply is passed through together with the item list.
      EnablementRule.updateField(this.target, enabled, this.refreshOnApply, items);
   }

   @Override
   public boolean getValue() {
      // Returns whether the editor was focused; with refreshOnRun off the editor is left untouched
      // and false is returned.
      if (!this.refreshOnRun) {
         return false;
      } else {
         this.target.focus();
         return true;
      }
   }
}
