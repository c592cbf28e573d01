/*
 * Base class for window actions whose state is refreshed on demand through update.
 */
package norterex;

abstract class WindowAction extends UiAction {

	public abstract void update();
}
