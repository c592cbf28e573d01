/*
 * Common base for handles that expose the single SWT control they wrap; StatusBarService places
 * items in its grid through this control.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

interface ControlHolder {
  Control getControl();
}
