/*
 * Paints a hover line on a sash. The constructor registers the object for the mouse-enter,
 * mouse-exit and paint events, so creating it is all a caller does. The active flag decides
 * whether the paint handler draws a line. On exit, the animation flag is set and run is scheduled
 * 200 ms later; entering again clears the flag, so a pending run does nothing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * Highlights the sash while the mouse is over it; the highlight is removed shortly after the mouse leaves.
 */
class SashFeedback implements Runnable, Listener {
    private final Sash sash;
    private boolean active;
    private boolean animation;

    public SashFeedback( final Sash sash ) {
        this.sash = sash;
        sash.addListener( SWT.MouseEnter, this );
        sash.addListener( SWT.MouseExit, this );
        sash.addListener( SWT.Paint, this );
    }


    @Override
    public void handleEvent( final Event event ) {
        if ( event.type == SWT.MouseEnter ) {
            this.active = true;
            // Clearing animation cancels the effect of any run still scheduled from an earlier
            // exit.
            this.animation = false;
            this.sash.redraw();

        } else if ( event.type == SWT.MouseExit ) {
            this.animation = true;
            event.display.timerExec( 200, this );

        } else if ( event.type == SWT.Paint ) {
            if ( this.active ) {
                event.gc.setBackground( event.display.getSystemColor( SWT.COLOR_WIDGET_NORMAL_SHADOW ) );
                final Point size = this.sash.getSize();
                // A sash wider than tall gets a 2-pixel horizontal line at mid height; otherwise
                // it gets a 2-pixel vertical line at mid width.
                if ( size.x > size.y ) {
                    event.gc.fillRectangle( 0, size.y / 2, size.x, 2 );
                } else {
                    event.gc.fillRectangle( size.x / 2, 0, 2, size.y );
                }
            }
        }
    }

    @Override
    public void run() {
        // The timer can fire after the sash is gone, and redrawing a disposed widget is not
        // possible.
        if ( this.sash.isDisposed() ) { return; }
        if ( !this.animation ) { return; }

        this.active = false;
        this.animation = false;
        this.sash.redraw();
    }

}
