/*
 * Callback with no arguments for a change of an enabled state.
 */
package norterex;

public interface EnabledStateListener {
	void enabledStateChanged();
}
