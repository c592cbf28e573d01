/*
 * Holds one named focus group as two frozen copies of the given control sets, so later changes to
 * the caller's sets do not reach it. hasFocus asks whether any enabled control in either set holds
 * keyboard focus, and isAvailable asks whether any control is usable, checking controls before
 * extra controls.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class FocusGroupEntry {
   
   final String id;
   final Set controls;
   final Set extraControls;
   
   FocusGroupEntry(@NotNull String id, @NotNull Set controls, @NotNull Set extraControls) {
      this.id = id;
      this.controls = Collections.unmodifiableSet(new HashSet(controls));
      this.extraControls = Collections.unmodifiableSet(new HashSet(extraControls));
   }
   
   @Override
   public String toString() {
      return id;
   }
   
   /**
    * @return true if we have an enabled focused control
    */
   final boolean hasFocus() {
      for (Iterator i = controls.iterator(); i.hasNext();) {
         Control c = (Control) i.next();
         if (c.isEnabled() && c.isFocusControl()) return true;
      }
      for (Iterator i = extraControls.iterator(); i.hasNext();) {
         Control c = (Control) i.next();
         if (c.isEnabled() && c.isFocusControl()) return true;
      }
      return false;
   }
   
   /**
    * @return true if any control is enabled
    */
   final boolean isAvailable() {
      for (Iterator i = controls.iterator(); i.hasNext();) {
         Control c = (Control) i.next();
         if (isControlEnabled(c)) return true;
      }
      for (Iterator i = extraControls.iterator(); i.hasNext();) {
         Control c = (Control) i.next();
         if (isControlEnabled(c)) return true;
      }
      return false;
   }
   
   /**
    * A control counts as usable when it is enabled, or when nothing below its shell is disabled.
    * For example, a control and its composite with their own flags on, under a disabled shell,
    * walk up to the Shell and give true, while a disabled composite on the way gives false.
    */
   private boolean isControlEnabled(Control control) {
      if (control.isEnabled()) return true;
      while (control != null) {
         if (control instanceof Shell) return true;
         if (!control.getEnabled()) return false;
         control = control.getParent();
      }
      return false;
   }
}
