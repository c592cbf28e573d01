/*
 * Shows and hides the two panes of a DoubleSashPane. showSides works out each pane's target
 * visibility and returns early if a pane is missing or nothing would change. If the split itself
 * is hidden, it sets the visibility directly and skips the listeners. Otherwise it calls
 * beforeChange on every listener, chooses start and end ratios and starts a CollapseAnimation,
 * which reads this object's split and listeners and calls afterChange when it finishes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;

public
class PaneCollapser {
    final DoubleSashPane split;
    /**
     * Raw list of CollapseListener, read by CollapseAnimation as well as by this class.
     */
    final List listeners = new ArrayList();


    public PaneCollapser( final DoubleSashPane split ) {
        this.split = split;
    }


    public void addListener( final CollapseListener listener ) {
        this.listeners.add( listener );
    }


    public void showSides( final CollapseSide side ) {
        final Control firstPane = this.split.firstPane();
        final Control secondPane = this.split.secondPane();
        if ( firstPane == null || secondPane == null ) { return; }

        // For example, CollapseSide.right gives leftTarget false and rightTarget true; both sets
        // both targets to true.
        final boolean leftTarget = side == CollapseSide.left || side == CollapseSide.both;
        final boolean rightTarget = side == CollapseSide.right || side == CollapseSide.both;
        final boolean leftSettled = firstPane.getVisible() == leftTarget;
        final boolean rightSettled = secondPane.getVisible() == rightTarget;
        // A pane is settled when its current visibility already equals its target.
        if ( leftSettled && rightSettled ) { return; }


        // With the split hidden there is nothing to animate, and no listener is called.
        if ( !this.split.isVisible() ) {
            firstPane.setVisible( leftTarget );
            secondPane.setVisible( rightTarget );
            return;
        }


        this.listeners.forEach( l -> ( (CollapseListener) l ).beforeChange() );
        // Saved so the animation can restore this ratio in its final step.
        final double startRatio = this.split.getRatio();

        final int duration = 300; // milliseconds
        final int stepCount = 100;
        final int stepDelay = 3; // milliseconds
        final long startTime = System.currentTimeMillis();
        final long endTime = startTime + duration;
        final double startVal;
        final double endVal;

        // Both panes change: one appears as the other disappears, so the ratio sweeps the whole
        // range, for example 0.0 to 1.0 when the left pane is the one being shown.
        if ( !leftSettled && !rightSettled ) {
            if ( leftTarget ) {
                startVal = 0.0;
                endVal = 1.0;
            } else {
                startVal = 1.0;
                endVal = 0.0;
            }

        } else if ( !rightSettled ) {
            // Only the right pane changes: a pane being shown grows from ratio 1.0 down to the
            // saved ratio, and a pane being hidden runs the other way.
            if ( rightTarget ) {
                startVal = 1.0;
                endVal = startRatio;
            } else {
                startVal = startRatio;
                endVal = 1.0;
            }

        } else {

            // Only the left pane changes: its edge moves between ratio 0.0 and the saved ratio.
            if ( leftTarget ) {
                startVal = 0.0;
                endVal = startRatio;
            } else {
                startVal = startRatio;
                endVal = 0.0;
            }
        }

        final Runnable runnable = new CollapseAnimation(
            this,
            firstPane, secondPane,
            startRatio,
            startTime, endTime, startVal, endVal,
            leftSettled, leftTarget,
            rightSettled, rightTarget
        );

        // The first step runs immediately, at ratio startVal with both panes visible.
        runnable.run();
        UiThread.timerExec( stepDelay, runnable );
    }

}
