/*
 * Direction source whose compare returns the offset set by configure once and 0 afterwards, while
 * compareOrNull always returns the configured fixed order.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

public class FixedWipeOrder implements ControlOrder {
	private int pendingOffset = 0;
	private int fixedOrder;

	@Override
	public int compare(final @Nullable Control control1,
					   final @Nullable Control control2) {
		final int result = pendingOffset;
		// Clearing the offset makes it apply to a single transition.
		pendingOffset = 0;
		return result;
	}

	@Override
	public Integer compareOrNull(final Control control1,
								 final Control control2) {
		return fixedOrder;
	}

	public void configure(int i, int fixedOrder) {
		pendingOffset = i;
		this.fixedOrder = fixedOrder;
	}
}
