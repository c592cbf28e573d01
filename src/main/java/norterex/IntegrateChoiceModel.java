/*
 * Holds the rebase and squash permission flags; squash can be set, and each flag has change
 * listeners.
 */
package norterex;

public interface IntegrateChoiceModel {

	boolean isRebaseAllowed();

	void addRebaseListener(DateChangeListener rebaseListener);

	boolean isSquashAllowed();

	void setSquashAllowed(boolean squashAllowed);

	void addSquashListener(DateChangeListener squashListener);

}
