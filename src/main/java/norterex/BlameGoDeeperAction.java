package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The Blame (go deeper) strip beside the blame view; above its label it shows a dot in the
 * colour of the model's origin confidence.
 */
class BlameGoDeeperAction extends GoDeeperAction {
	private final BlameModel model;

	BlameGoDeeperAction(@NotNull BlameViewPanel panel, @NotNull String text, boolean rightSide, @NotNull UiAction action,
	                    @NotNull Composite parent) {
		super(panel, text, rightSide, action, parent);
		this.model = panel.getBlameModel();
	}

	@Override
	protected Point measureOverlay(int textHeight) {
		final int size = Math.max(textHeight / 2, 4);
		return new Point(size, size);
	}

	@Override
	protected int drawOverlay(int x, int y, int width, int height, GC gc) {
		// The dot is centred across the strip.
		final int left = x + Math.max(0, (getControl().getSize().x - width) / 2);
		BlamePopup.paintConfidenceDot(model.getOriginConfidence(), left, y, width, gc, getControl());
		return width;
	}
}
