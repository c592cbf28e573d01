/*
 * Handle that can only show or hide its control; StatusBarService returns one for each link.
 */
package norterex;

public interface VisibilityHandle extends ControlHolder {
	void setVisible(boolean visible);
}
