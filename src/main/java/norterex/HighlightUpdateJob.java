/*
 * Coalescing task whose run calls SpellCheckHighlighter.recheck; the highlighter creates it with
 * an interval of 200 and postponing on, and requests it from its widget listeners.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class HighlightUpdateJob extends CoalescingTask {
    final SpellCheckHighlighter highlighter;

    HighlightUpdateJob(SpellCheckHighlighter highlighter, int interval, boolean postpone, Control context) {
        super(interval, postpone, context);
        this.highlighter = highlighter;
    }

    @Override
    protected void doRun() {
        highlighter.recheck();
    }
}
