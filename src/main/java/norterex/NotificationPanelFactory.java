/*
 * Owns one NotificationPanel that is shared by the status bar listener and the control factory.
 * install registers a StatusBarNotifications on the group so that group changes feed the panel.
 * The factory builds the panel's widget when it is asked for it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class NotificationPanelFactory {

	private final NotificationPanel panel;
	private final NotificationManager manager;
	private final NotificationGroup registry;

	public NotificationPanelFactory(@NotNull NotificationManager manager, @NotNull NotificationGroup group) {
		this.manager = manager;
		registry = group;
		panel = new NotificationPanel(manager);
	}

	public void install(@NotNull StatusBarService contentBuilder) {
		StatusBarNotifications listener = new StatusBarNotifications(panel, contentBuilder, manager, NotificationIcons.getIcons());
		registry.setListener(listener);
	}

	public ArgObjectFactory createControlFactory() {
		// Every call goes to the same panel, whose createControl allows only one container. The
		// new control is moved above its siblings.
		return parent -> {
			Control control = panel.createControl((Composite) parent);
			control.moveAbove(null);
			return control;
		};
	}

}
