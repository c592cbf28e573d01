/*
 * Connects the shell-resizing holder to an ExpandableTreePanel. It reads expansion from the panel
 * and passes the height change to the window state just before each resize.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellSizeCallbackHolder extends ResizingControlHolder
{
	final WindowState listener;
	final ExpandableTreePanel owner;

	ShellSizeCallbackHolder( ExpandableTreePanel owner, WindowState listener )
	{
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	protected boolean isExpanded()
	{
		return owner.isPanelExpanded();
	}

	@Override
	public void resizeShell( @NotNull Shell shell, @NotNull Point newSize )
	{
		if( listener != null )
		{
			// owner.holder is this object, and its extraHeight has just been set by
			// resizeShell(boolean): the added content height on expansion, or 0 after a collapse.
			listener.setTitleBarHeight( owner.holder.extraHeight );
		}
		super.resizeShell( shell, newSize );
	}
}
