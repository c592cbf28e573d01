/*
 * Timer task that, when fired, calls its owner's fire method, which runs the work only if it is
 * still pending.
 */
package norterex;

import java.util.TimerTask;

class RescheduleTask extends TimerTask {

    final ReschedulableTask owner;

    RescheduleTask(ReschedulableTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fire();
    }
}
