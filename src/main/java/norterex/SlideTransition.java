/*
 * Animates card changes of a CardPanel by sliding the old and new cards across it, while the
 * host's own card layout keeps the real current card and does the sizing. setCurrent switches that
 * layout at once, then records outgoing and incoming, starts the listeners, draws progress 0 and
 * schedules a SlideFrame, which calls slideTo on each tick and finishSlide at the end. While both
 * fields are set, layout leaves the cards where slideTo put them.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

class SlideTransition extends CardLayout {
    private final CardPanel host;
    private final ControlOrder easing;
    private final List listeners;
    private final CardLayout delegate;
    Control outgoing;
    Control incoming;

    public SlideTransition(CardPanel host, ControlOrder easing, List listeners) {
        this.host = host;
        this.easing = easing;
        this.listeners = listeners;
        this.delegate = host.getCardLayout();
    }

    @Override
    @Nullable
    public Control getCurrent() {
        return this.delegate.getCurrent();
    }

    @Override
    public void setCurrent(@Nullable Control next) {
        Control current = this.getCurrent();
        if (next == current) {
            return;
        }

        int compare = this.easing.compare(current, next);
        this.delegate.setCurrent(next);

        // An order result of 0 switches cards with no animation.
        if (compare == 0) {
            return;
        }

        Integer offset = this.easing.compareOrNull(current, next);
        this.outgoing = current;
        this.incoming = next;
        this.listeners.forEach((Consumer<Phase>) Phase::start);
        int delay = 3;
        long startTime = System.currentTimeMillis();
        SlideFrame slideFrame = new SlideFrame(this, startTime, compare, offset, startTime + 300L);

        this.slideTo(0, compare, offset);
        UiThread.timerExec(0, slideFrame);
    }

    final void slideTo(int progress, int dir, @Nullable Integer offset) {
        Point size = this.host.getSize();
        // Worked case: width 400, no offset, dir 1 and progress 50 give step 200, outgoing at x
        // -200 and incoming at 200; at progress 0 incoming starts at 400.
        int direction = -(int) Math.signum(dir);
        int offsetValue = offset != null ? offset : 0;
        if (offset != null && this.outgoing != null) {
            this.outgoing.moveAbove(this.incoming);
        }

        // An offset shortens the travel to width minus offset: with width 400, dir 1 and offset
        // 100, the incoming card starts at 300 instead of 400.
        int step = progress * (size.x - offsetValue) / 100;
        if (this.outgoing != null) {
            this.outgoing.setLocation(direction * step, this.outgoing.getLocation().y);
            this.outgoing.setVisible(true);
        }

        this.incoming.setLocation(direction * (-size.x + step + offsetValue), this.incoming.getLocation().y);
        this.incoming.setVisible(true);
    }

    final void finishSlide() {
        if (this.incoming != null && !this.incoming.isDisposed()) {
            // Sets the incoming card again and requests layout so normal placement returns once
            // the slide is over.
            this.delegate.setCurrent(this.incoming);
            this.host.requestLayout();
        }

        this.incoming = null;
        this.outgoing = null;
        this.listeners.forEach((Consumer<Phase>) Phase::stop);
    }

    @Override
    public Point computeSize(Composite parent, int wHint, int hHint, boolean changed) {
        return this.delegate.computeSize(parent, wHint, hHint, changed);
    }

    @Override
    public void layout(Composite parent, boolean changed) {
        if (this.outgoing == null || this.incoming == null) {
            this.delegate.layout(parent, changed);
        }
    }
}
