package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for property changes of an action.
 */
public interface PropertyListener {
	/**
	 * Called with the name of the property that changed.
	 */
	void propertyChanged(@NotNull String name);
}
