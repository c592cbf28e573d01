/*
 * Drives one animated pane collapse, one step per run. PaneCollapser builds it with the start and
 * end ratios and each pane's target visibility. Each run turns the elapsed time into an
 * interpolated DoubleSashPane ratio, requests a layout and schedules itself again on the UI
 * thread. The last run applies the pending visibility changes, puts back the ratio saved before
 * the animation and calls afterChange on the owner's listeners, and it schedules nothing more.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class CollapseAnimation implements Runnable {
    final Control left;
    final Control right;
    final double startRatio;
    final long startTime;
    final long endTime;
    final double fromRatio;
    final double toRatio;
    /**
     * A settled pane already had its target visibility when the animation began, so the final step
     * does not touch it.
     */
    final boolean leftSettled;
    final boolean leftTarget;
    final boolean rightSettled;
    final boolean rightTarget;
    final PaneCollapser owner;


    CollapseAnimation(
        final PaneCollapser owner,
        final Control left,
        final Control right,
        final double startRatio,
        final long startTime,
        final long endTime,
        final double fromRatio,
        final double toRatio,
        final boolean leftSettled,
        final boolean leftTarget,
        final boolean rightSettled,
        final boolean rightTarget
    ) {
        this.owner = owner;
        this.left = left;
        this.right = right;
        this.startRatio = startRatio;
        this.startTime = startTime;
        this.endTime = endTime;
        this.fromRatio = fromRatio;
        this.toRatio = toRatio;
        this.leftSettled = leftSettled;
        this.leftTarget = leftTarget;
        this.rightSettled = rightSettled;
        this.rightTarget = rightTarget;
    }


    @Override
    public void run() {
        // If both panes are disposed, the run stops at once, but it still restores the saved ratio
        // and calls afterChange to answer the earlier beforeChange.
        if ( this.left.isDisposed() && this.right.isDisposed() ) {
            this.owner.split.setRatio( this.startRatio );
            this.owner.listeners.forEach( l -> ( (CollapseListener) l ).afterChange() );
            return;
        }

        final long now = System.currentTimeMillis();
        // one step out of 100 every 3 milliseconds
        final int val = MathUtil.clamp( 0, (int) ( ( now - this.startTime ) / 3 ), 99 );
        // The run finishes once 300 ms have passed (endTime) or val reaches 99, which happens at
        // 297 ms elapsed.
        if ( now >= this.endTime || val + 1 >= 100 ) {

            if ( !this.leftSettled ) { this.left.setVisible( this.leftTarget ); }
            if ( !this.rightSettled ) { this.right.setVisible( this.rightTarget ); }

            // The ratio goes back to startRatio, not to toRatio.
            this.owner.split.setRatio( this.startRatio );
            this.owner.split.requestLayout();

            this.owner.listeners.forEach( l -> ( (CollapseListener) l ).afterChange() );

        } else {

            // Linear interpolation, for example from 1.0 to 0.4 at 150 ms elapsed: val is 50, so
            // the ratio is 1.0 + (-0.6 * 0.5) = 0.7.
            final double ratio = this.fromRatio + ( this.toRatio - this.fromRatio ) * ( val / 100.0 );
            this.owner.split.setRatio( ratio );
            this.owner.split.requestLayout();

            // Both panes stay shown during the sweep, including one that is being hidden; hiding
            // happens only in the final step.
            this.left.setVisible( true );
            this.right.setVisible( true );
            UiThread.timerExec( 3, this );
        }
    }

}
