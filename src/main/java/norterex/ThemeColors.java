/*
 * A branch colour provider that reads two theme colours on init. colorFor returns the local-branch
 * colour for any source, and defaultColor returns the head-arrow colour.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

final class ThemeColors implements ColorProvider3 {
	private Color localBranchColor;
	private Color headArrowColor;

	@Override
	public void init(Display display) {
		localBranchColor = ThemeHelper.requireThemeColor("graph.branch.local", display);
		headArrowColor = ThemeHelper.requireThemeColor("graph.headarrow", display);
	}

	@Override
	public void dispose() {
	}

	@Override
	public Color colorFor(ColorSource color) {
		// The argument is ignored, so every branch gets the same colour.
		return localBranchColor;
	}

	@Override
	public Color defaultColor() {
		return headArrowColor;
	}
}
