/*
 * Handles a tool item's Selection and Dispose events for its action. A click on a drop-down arrow
 * opens the details menu, other selections run the action, and disposal detaches the item's
 * property listener.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class ToolItemEventHandler implements Listener {
	private final Listener delegate;
	
	final UiAction action;
	/**
	 * The details menu filler, which may be null.
	 */
	final MenuFiller detailsMenuFiller;
	final ToolItem toolItem;
	final ToolBar toolBar;
	final PropertyListener propertyListener;
	
	ToolItemEventHandler(UiAction uiAction, MenuFiller actionKeystroke, ToolItem item, ToolBar bar, PropertyListener listener) {
		this.action = uiAction;
		this.detailsMenuFiller = actionKeystroke;
		this.toolItem = item;
		this.toolBar = bar;
		this.propertyListener = listener;
		// Created once, so every selection reuses the same listener, which activates the action
		// with the event's widget.
		delegate = this.action.createListener();
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.Selection) {
			// Without a details filler, an arrow event is handled as a plain click.
			if (detailsMenuFiller != null && event.detail == SWT.ARROW) {
				PopupMenus.showPopupForItem(toolItem, detailsMenuFiller, toolBar.getShell());
			} else {
				delegate.handleEvent(event);
			}
		} else if (event.type == SWT.Dispose) {
			action.removePropertyListener(propertyListener);
		}
	}
}
