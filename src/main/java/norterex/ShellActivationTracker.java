/*
 * Tracks which shell of a display is active using display-wide Activate and Deactivate filters,
 * and tells registered listeners the old and new shell when it changes. Activation sets the
 * pending shell at once. Deactivation defers to asyncExec and then reads the display's active
 * shell, so a deactivate followed by an activate usually ends in a single notification.
 * notifyActivation reports only when the pending shell differs from the last reported one.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class ShellActivationTracker {

	private static final Logger2 log = LoggerFactory.getLogger("q.swt.shellActivation");

	private final List                listeners = new ArrayList();
	private final Display             display;

	/**
	 * activeShell is the shell last reported to listeners; pendingShell is the one to report next.
	 */
	private Shell             activeShell;
	private Shell             pendingShell;


	ShellActivationTracker(@NotNull Display display1)
	{
		display = display1;

		Listener l = (final Event event) -> {

			// The filters see events for every widget, so anything other than a shell is ignored.
			if (!(event.widget instanceof Shell))
				return;

			final Shell s = (Shell) event.widget;
			if (event.type == SWT.Activate)
				onShellActivated(s);
			else if (event.type == SWT.Deactivate)
				onShellDeactivated(s);
		};

		// listen to activation changes of all shells
		display1.addFilter(SWT.Activate, l);
		display1.addFilter(SWT.Deactivate, l);
	}

	public void addListener(@NotNull ShellActivationListener l )
	{
		listeners.add(l);
	}

	/**
	 * @param shell  the shell being activated
	 */
	private void onShellActivated(Shell shell)
	{
		log.debug("shell activated " + describeShell(shell));

		pendingShell = shell;
		notifyActivation();
	}

	/**
	 * @param shell  the shell being deactivated
	 */
	private void onShellDeactivated(final Shell shell) {
		log.debug("shell deactivated "+ describeShell(shell));

		// wait for events to complete
		display.asyncExec(() -> {
            // This runs after already queued events. If the display still reports the shell being
            // deactivated as active, it is treated as no active shell, and listeners receive null.
            Shell active = display.getActiveShell();

            if (active == shell) active = null;

			pendingShell = active;
			notifyActivation();
		});
	}

	private void notifyActivation()
	{
		// An unchanged shell causes no notification.
		if (activeShell == pendingShell)
		{
			log.info("Activation remains at "+ describeShell(activeShell));
			return;
		}

		log.info("Activation change from "+ describeShell(activeShell) +" to "+ describeShell(pendingShell));

		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			ShellActivationListener l = (ShellActivationListener) it.next();
			// Listeners are called in registration order, before activeShell is updated.
			l.shellActivationChanged(activeShell, pendingShell);
		}

		activeShell = pendingShell;
	}

	private String describeShell(Shell s )
	{
		if (s == null)
			return "null";

		// The identity tag tells apart shells whose toString text is the same.
		String info = s.toString();
		info += Debug.identityTag(s);
		return info;
	}

}
