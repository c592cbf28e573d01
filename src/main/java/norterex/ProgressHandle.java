/*
 * Progress contract. In ProgressWidget, setProgress records the values for a throttled display,
 * and showProgress applies them immediately on the SWT thread.
 */
package norterex;

public abstract interface ProgressHandle extends ControlHolder {
	void setProgress(long current, long total);

	void showProgress(long current, long total);
}
