/*
 * On each event, compares the styled text's top pixel with the owner's last recorded value. Only
 * when it differs does it store the new value and submit owner.fireScrolled to a DeferredRunner
 * made with delay 0, so events that leave the top pixel unchanged notify nothing.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TopPixelListener implements Listener {
    private final DeferredRunner throttle;
    final TextEditorPane owner;

    TopPixelListener(TextEditorPane owner) {
        this.owner = owner;
        this.throttle = new DeferredRunner(0, owner);
    }

    @Override
    public void handleEvent(Event event) {
        int pixel = this.owner.styledText.getTopPixel();
        if (this.owner.lastTopPixel != pixel) {
            this.owner.lastTopPixel = pixel;
            DeferredRunner throttle = this.throttle;
            TextEditorPane owner = this.owner;
            throttle.submit(() -> owner.fireScrolled());
        }

    }
}
