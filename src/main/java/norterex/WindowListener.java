/*
 * Callbacks that AbstractWindow invokes on show, dispose, activation and deactivation.
 */
package norterex;

public interface WindowListener {

	void onOpen();

	void onClosed();

	void onActivated();

	void onDeactivated();
}
