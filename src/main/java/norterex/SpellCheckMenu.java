/*
 * Builds the editor's context menu: it resolves the text offset the menu refers to, adds
 * spell-check items for that offset, then adds cut, copy and paste actions.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class SpellCheckMenu extends AbstractMenuHandler {

	final MenuDetectEvent event;
	final Display display;
	final StyledText text;
	final EditorAccess editor;
	final SpellCheckSupplier host;
	final DialogParent owner;

	SpellCheckMenu(MenuDetectEvent event, Display display, StyledText text, EditorAccess editor, SpellCheckSupplier host, DialogParent owner) {
		this.event = event;
		this.display = display;
		this.text = text;
		this.editor = editor;
		this.host = host;
		this.owner = owner;
	}

	@Override
	protected void buildMenu(@NotNull MenuBuilder builder) {
		try {
			int offset;
			// Detail 0 is SWT's mouse trigger, so the display-coordinate click point is mapped
			// into the widget and turned into an offset; a keyboard trigger uses the caret.
			if (event.detail == 0) {
				Point point = display.map(null, text, new Point(event.x, event.y));
				offset = FontMetricsUtil.offsetAt(text, point);
			} else {
				offset = text.getCaretOffset();
			}

			// A negative offset skips the spell items, while the edit actions below are still
			// added.
			if (offset >= 0) {
				SpellMenuBuilder.addSpellItems(offset, editor, host, builder, owner);
			}
		} catch (Exception e) {
			// spell items are optional, the edit actions are added anyway
		}

		builder.refreshDirty();

		builder.addNonDefault(new CutAction(this, "Cut"));
		builder.addNonDefault(new SpellCheckCopyAction(this, "Copy"));
		builder.addNonDefault(new PasteAction(this, "Paste"));
	}
}
