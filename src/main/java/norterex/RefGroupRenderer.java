/*
 * Renderer that produces no image; its configure step fills the given text attributes with the
 * tooltip written by its RefGroupLabelCell, so that cell decides all tooltip content.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class RefGroupRenderer extends Renderer {
	final RefGroupLabelCell group;
	final CommitGraphNode owner;

	RefGroupRenderer(CommitGraphNode node, Object object, RefGroupLabelCell cell) {
		super(object);
		this.owner = node;
		this.group = cell;
	}

	@Override
	public Image createImage(@NotNull PaintState scheme, @NotNull Display display) {
		return null;
	}

	@Override
	public void configure(@NotNull TextAttributes attributes) {
		this.group.writeTooltip(attributes);
	}
}
