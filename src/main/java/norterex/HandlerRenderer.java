/*
 * Renderer that produces no image. Its configure step hands the text attributes to a
 * ChangeHandler, which fills in the content.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class HandlerRenderer extends Renderer {
	final ChangeHandler sink;
	final CommitGraphNode owner;

	HandlerRenderer(CommitGraphNode node, Object object, ChangeHandler handler) {
		super(object);
		this.owner = node;
		this.sink = handler;
	}

	@Override
	public Image createImage(@NotNull PaintState scheme, @NotNull Display display) {
		return null;
	}

	@Override
	public void configure(@NotNull TextAttributes attributes) {
		this.sink.handle(attributes);
	}
}
