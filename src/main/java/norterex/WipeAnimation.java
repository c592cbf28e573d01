/*
 * Installs a SlideTransition on a CardPanel, driven by either child-order directions or a
 * FixedWipeOrder, and collects animation phases in a list shared with that transition.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class WipeAnimation {
	/**
	 * Read once at class load; WipeOrder treats 0, 1 and 2 differently for moves that involve
	 * intermediate cards.
	 */
	static final int intermediateMode = SystemProps.getIntProperty("wipeAnimation.wipeIntermediate", 0, 2, 1);

	public static WipeAnimation create(CardPanel cardPanel) {
		final WipeAnimation result = new WipeAnimation();
		cardPanel.setCardLayout(new SlideTransition(cardPanel, new WipeOrder(cardPanel), result.steps));
		return result;
	}

	public static WipeAnimation create(CardPanel cardPanel, FixedWipeOrder fixedWipeOrder) {
		final WipeAnimation result = new WipeAnimation();
		cardPanel.setCardLayout(new SlideTransition(cardPanel, fixedWipeOrder, result.steps));
		return result;
	}

	public static void markIntermediate(final @NotNull Control control) {
		// WipeOrder checks this data key to recognise intermediate cards.
		control.setData("intermediate", Boolean.TRUE);
	}

	private final List steps = new ArrayList();

	private WipeAnimation() {
	}

	public void addStep(Phase phase) {
		steps.add(phase);
	}
}
