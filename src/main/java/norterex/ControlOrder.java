package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Positive and negative results give the transition direction between two cards of a panel.
 */
public interface ControlOrder {
	/**
	 * Returns the direction of the transition from card 1 to card 2;
	 * 0 if there is no direction.
	 * */
	int compare(@Nullable Control control1, @Nullable Control control2);

	/**
	 * Returns a fixed direction if known, null otherwise.
	 */
	@Nullable
	Integer compareOrNull(@Nullable Control control1, @Nullable Control control2);
}
