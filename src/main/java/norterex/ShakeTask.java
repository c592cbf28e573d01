/*
 * Repeating delayed task that advances a DialogShaker by one step on each tick through shakeStep.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class ShakeTask extends DelayedTask {
    final DialogShaker shaker;

    ShakeTask(DialogShaker shaker, int interval, boolean repeated, Widget widget) {
        super(interval, repeated, widget);
        this.shaker = shaker;
    }

    @Override
    protected void onTick() {
        shaker.shakeStep();
    }
}
