/*
 * A collapsible panel that turns header expansion into a shell resize through a
 * ShellSizeCallbackHolder, which shows or hides the content control.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class ExpandableTreePanel extends ExpandableTreeItem
{
	final ResizingControlHolder holder;

	public ExpandableTreePanel( @NotNull String title, @NotNull Composite parent, @NotNull BaseDialog baseDialog )
	{
		super( title, parent );
		final WindowState settings = baseDialog.getSettings();
		// The holder reads expansion back from this panel and passes size changes to the dialog's
		// window state.
		holder = new ShellSizeCallbackHolder( this, settings );
	}

	@Override
	protected final void onExpandChanged( boolean isExpanded )
	{
		holder.resizeShell( isExpanded );
	}

	public void setContent( @NotNull Control control )
	{
		// This must be called before the expansion changes, because resizing looks up the shell
		// through this control.
		holder.setControl( control );
	}

	final boolean isPanelExpanded()
	{
		return isExpanded();
	}
}
