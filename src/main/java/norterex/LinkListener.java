/*
 * Turns link-underlined style ranges in a StyledText into interactive links. A left click opens
 * the link through the ActionRegistry, a context menu offers the registry's entries for the link
 * or else a Copy action, and mouse moves set the tooltip from the registry. Each handler hit-tests
 * with linkAt, which finds the style range under a point and uses its String data as the link key.
 * install attaches one listener for all three events, and uninstall detaches it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LinkListener implements Listener
{
	private final StyledText text;
	private final ActionRegistry links;

	public static LinkListener install(final StyledText text, final ActionRegistry links)
	{
		final LinkListener listener = new LinkListener(text, links);
		text.addListener(SWT.MouseUp, listener);
		text.addListener(SWT.MenuDetect, listener);
		text.addListener(SWT.MouseMove, listener);
		return listener;
	}

	public static @Nullable String linkAt(final StyledText st, final int x, final int y)
	{
		try
		{
			int offset = FontMetricsUtil.offsetAt(st, new Point(x, y));
			// The offset found may belong to the character after the pointer. When the point lies
			// strictly between the previous character's left edge and this one's on the same line,
			// step back. Example: offset 5 at x=20 and offset 4 at x=10, with the pointer at x=15,
			// gives offset 4.
			if (offset > 0)
			{
				final Point start = st.getLocationAtOffset(offset);
				final Point end = st.getLocationAtOffset(offset - 1);
				if ((start.y == end.y) && (end.x < x) && (x < start.x))
					offset--;
			}
			final StyleRange range = st.getStyleRangeAtOffset(offset);
			// Only a link-underlined range that carries a String counts, and that String is the
			// key handed to the registry.
			if ((range != null) && range.underline && (range.underlineStyle == SWT.UNDERLINE_LINK) && (range.data instanceof String))
				return (String)range.data;
			return null;
		} catch (final IllegalArgumentException e)
		{
			return null;
		}
	}

	private LinkListener(final @NotNull StyledText text, final @NotNull ActionRegistry links)
	{
		this.text = text;
		this.links = links;
	}

	@Override
	public void handleEvent(final Event event)
	{
		// Only the first (left) button opens links. Detail 0 is SWT.MENU_MOUSE, so menus raised
		// from the keyboard are not handled here.
		if ((event.type == SWT.MouseUp) && (event.button == 1))
			onClick(event);
		else if ((event.type == SWT.MenuDetect) && (event.detail == 0))
			showContextMenu(event);
		else if (event.type == SWT.MouseMove)
			updateTooltip(event);
	}

	public void uninstall()
	{
		text.removeListener(SWT.MouseUp, this);
		text.removeListener(SWT.MenuDetect, this);
		text.removeListener(SWT.FocusOut, this);
		text.removeListener(SWT.MouseMove, this);
	}

	private void onClick(final Event event)
	{
		// A click that ends a selection drag leaves a selection behind, so it does not also open
		// the link under the pointer.
		if (text.getSelectionCount() > 0)
			return;
		final String key = linkAt(text, event.x, event.y);
		if (key != null)
			links.openLink(key);
	}

	private void showContextMenu(final Event event)
	{
		final MenuBuilder mb = new MenuBuilder(false, text.getShell());
		// MenuDetect reports display coordinates. They are converted to control coordinates for
		// the hit-test but used unchanged to place the menu.
		final Point where = text.toControl(event.x, event.y);
		final String link = linkAt(text, where.x, where.y);
		if (link != null)
			links.register(link, mb, text);
		else
			mb.addNonDefault(new CopyAction(text));
		// A null result means there is no menu to show.
		final Menu menu = mb.disposeIfEmpty();
		if (menu == null)
			return;
		PopupMenus.disposeOnHide(menu);
		menu.setLocation(event.x, event.y);
		menu.setVisible(true);
	}

	private void updateTooltip(final Event event)
	{
		@Nullable
		String tooltip = null;
		final String link = linkAt(text, event.x, event.y);
		if (link != null)
			tooltip = links.lookup(link);
		// Passing null clears any tooltip left over from a previous link when the pointer is no
		// longer on one.
		text.setToolTipText(tooltip);
	}
}
