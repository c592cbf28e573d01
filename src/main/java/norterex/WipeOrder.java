/*
 * Derives a slide direction from the child order of a CardPanel: the signed index difference
 * between two cards, with special rules when a card is marked intermediate. Null, missing or
 * identical cards give 0. compareOrNull never supplies a fixed direction.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

final class WipeOrder implements ControlOrder {
	final CardPanel container;

	WipeOrder(final CardPanel cardPanel) {
		container = cardPanel;
	}

	@Override
	public int compare(final @Nullable Control control1,
					   final @Nullable Control control2) {
		int c1Index = -1;
		int c2Index = -1;
		boolean c1Intermediate = false;
		boolean c2Intermediate = false;
		final Control[] children = container.getChildren();

		for (int i = 0; i < children.length; i++) {
			final boolean intermediate = Boolean.TRUE.equals(children[i].getData("intermediate"));

			if (children[i] == control1) {
				c1Index = i;
				c1Intermediate = intermediate;
			}

			if (children[i] == control2) {
				c2Index = i;
				c2Intermediate = intermediate;
			}
		}

		if (control2 == null || control1 == null || c1Index < 0 || c2Index < 0 || c1Index == c2Index)
			return 0;

		// neither are intermediate screens - simple situation
		if (!c1Intermediate && !c2Intermediate)
			return c2Index - c1Index;

		// exactly one is intermediate: mode 2 always moves forward, mode 1 moves forward unless the target is intermediate
		if (c1Intermediate != c2Intermediate && WipeAnimation.intermediateMode != 0) {
			if (WipeAnimation.intermediateMode == 2) return 1;

			return c2Intermediate ? 0 : 1;
		}

		// Two intermediate cards, or one intermediate card in mode 0, give no direction.
		return 0;
	}

	@Override
	public Integer compareOrNull(final Control control1,
								 final Control control2) {
		return null;
	}
}
