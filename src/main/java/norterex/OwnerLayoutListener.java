/*
 * Calls the owner panel's redrawTexts whenever the listened-to control is moved or resized, so the
 * texts follow its geometry.
 */
package norterex;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class OwnerLayoutListener implements ControlListener {

    final RichContentPanel owner;

    OwnerLayoutListener(RichContentPanel owner) {
        this.owner = owner;
    }

    @Override
    public void controlMoved(ControlEvent event) {
        owner.redrawTexts();
    }

    @Override
    public void controlResized(ControlEvent event) {
        owner.redrawTexts();
    }

}
