package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Updates the idle levels of the frames when the active shell changes.
 */
class ShellActivationWatcher implements ShellActivationListener {

	final IdleTaskScheduler owner;

	@Nullable
	private Shell activeShell;

	ShellActivationWatcher( IdleTaskScheduler owner ) {
		this.owner = owner;
	}

	@Override
	public void shellActivationChanged( @Nullable Shell previousShell, @Nullable Shell activeShell ) {

		// Determine new top-level shell.
		this.activeShell = null;
		// Walks up the parent chain, so a dialog's activation counts as activation of its
		// top-level shell.
		for ( Shell shell = activeShell; shell != null; shell = ( Shell ) shell.getParent() ) {
			this.activeShell = shell;
		}

		IdleTaskScheduler.log.debug( "top-most active shell: " + this.activeShell );

		// Update state of all frames.
		synchronized( owner ) {
			for ( Object o : (owner.frameIdleLevels.keySet()) ) {
				ContentFrame frame =  (ContentFrame) o;
				if ( !frame.isDisposed() ) {
					owner.setIdleLevel( frame, getIdleLevel( frame ) );
				}
			}
		}

	}

	/**
	 * @return null if the frame is in use by the user.
	 */
	@Nullable
	final ViewState getIdleLevel( ContentFrame frame ) {

		// Minimized takes precedence over deactivated, even for the active shell.
		if ( frame.isMinimized() ) {
			return ViewState.minimized;
		}

		if ( activeShell != frame.getShell() ) {
			return ViewState.deactivated;
		}

		return null;

	}

}
