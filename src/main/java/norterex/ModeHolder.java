/*
 * Holds the current IgnoreMode, starting at NONE, and notifies listeners with itself only when
 * setMode changes it by identity; setting the same mode again fires nothing.
 */
package norterex;

public class ModeHolder {
	private final ListenerList listeners = new ListenerList();
	private IgnoreMode mode = IgnoreMode.NONE;

	public IgnoreMode getMode() {
		return this.mode;
	}

	public void setMode(IgnoreMode mode) {
		if (this.mode == mode) {
			return;
		}

		this.mode = mode;
		this.listeners.fire(this);
	}

	public void addListener(DateChangeListener listener) {
		this.listeners.add(listener);
	}
}
