package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The vertical strip beside a view of the blame window that runs its action when clicked, such
 * as Blame (go deeper) beside the blame view or Blame beside the log. The plain strip shows only
 * its label.
 */
public class GoDeeperAction extends VerticalLabelBar {

	public GoDeeperAction(@NotNull BlameViewPanel panel, @NotNull String text, boolean rightSide, @NotNull UiAction action,
	                      @NotNull Composite parent) {
		super(text, rightSide, action, parent);
	}

	@Override
	@Nullable
	protected Point measureOverlay(int textHeight) {
		// The plain strip has nothing beside its label.
		return null;
	}

	@Override
	protected int drawOverlay(int x, int y, int width, int height, GC gc) {
		// Not called, as measureOverlay gives no overlay.
		return 0;
	}
}
