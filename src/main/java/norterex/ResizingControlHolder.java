package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the collapsible content control and resizes its shell so the control is shown or hidden
 * without squeezing other content.
 */
public abstract class ResizingControlHolder extends ShellResizer
{
	private Control control;
	protected int extraHeight;

	protected abstract boolean isExpanded();

	protected ResizingControlHolder()
	{
	}

	// Remembers the control's size while resizing
	@Override
	protected void onResizeStep( int width, int height )
	{
		// Pins the control to each intermediate size so layout follows the animation.
		Layouts.storePreferredSize( control, new Point( width, height ) );
	}

	@Override
	protected void onResizeFinished()
	{
		if( isExpanded() )
		{
			// Update the shell's minimum size to include the control
			applyLayoutSize( false );
			Shell shell = control.getShell();
			shell.setMinimumSize( Layouts.computeSizeDefault( shell ) );
		}
		else
		{
			// Hide the collapsed control
			control.setVisible( false );
		}
	}

	/**
	 * Expanding grows the shell by exactly the control's height. For example, with measured
	 * heights of 500 shown and 380 hidden, extraHeight is 120 and a 600-pixel shell becomes 720.
	 * Width only grows. Collapsing removes the same difference but never goes below the new
	 * minimum size.
	 */
	public void resizeShell( boolean isExpanded )
	{
		Shell shell = control.getShell();
		Point shellSize = shell.getSize();
		Point newSize;

		if( isExpanded )
		{
			// Expand window with the control

			// Show the control and measure the shell
			applyLayoutSize( false );
			control.setVisible( true );
			Point sizeShown = Layouts.computeSizeDefault( shell );

			// Set the control's size to 0 and measure the shell again
			applyLayoutSize( true );
			Point sizeHidden = Layouts.computeSizeDefault( shell );

			int newWidth = Math.max( shellSize.x, Math.max( sizeShown.x, sizeHidden.x ) );
			extraHeight = sizeShown.y - sizeHidden.y;
			int newHeight = shellSize.y + extraHeight;
			newSize = new Point( newWidth, newHeight );
		}
		else
		{
			// Shrink window without the control

			// See what our window's size looks like right now
			Point curSize = Layouts.computeSizeDefault( shell );

			// Collapse the control and determine the window's new minimum size
			applyLayoutSize( true );
			// Measured with the control forced to 0x0, giving the shell's size without it.
			Point minSize = Layouts.computeSizeDefault( shell );

			// Remember the control's current size
			Layouts.storePreferredSize( control, Layouts.computeSizeDefault( control ) );
			int newWidth = Math.max( minSize.x, shellSize.x - (curSize.x - minSize.x) );
			int newHeight = Math.max( minSize.y, shellSize.y - (curSize.y - minSize.y) );
			newSize = new Point( newWidth, newHeight );

			shell.setMinimumSize( minSize );
			extraHeight = 0;
		}

		resizeShell( shell, newSize );
	}

	public void setControl( @NotNull Control control )
	{
		this.control = control;
		// Starting collapsed hides the control and zeroes its size so it takes no space.
		if( !isExpanded() )
		{
			applyLayoutSize( true );
			control.setVisible( false );
		}
	}

	private void applyLayoutSize( boolean hide )
	{
		// A null preferred size means the control's computed size applies again.
		Layouts.storePreferredSize( control, hide ? new Point( 0, 0 ) : null );
	}
}
