/*
 * Adapts a plain control to ItemAction: apply delegates enabling to
 * EnablementRule.setEnabledSafely, and getValue always reports false without acting.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;

class ControlAction implements ItemAction {
   private final Control control;

   ControlAction(Control control) {
      this.control = control;
   }

   @Override
   public void apply(boolean enabled, List items) {
      EnablementRule.setEnabledSafely(this.control, enabled, items);
   }

   @Override
   public boolean getValue() {
      return false;
   }
}
