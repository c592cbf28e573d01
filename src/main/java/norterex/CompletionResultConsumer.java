/*
 * Feeds completion results to the key handler on the SWT thread: each snapshot goes to
 * updatePopup, and a flush passes null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CompletionResultConsumer implements FlushingConsumer {
    final TextKeyHandler keyHandler;

    CompletionResultConsumer(TextKeyHandler keyHandler) {
        this.keyHandler = keyHandler;
    }

    public void accept(@Nullable CompletionSnapshot snapshot) {
        UiThread.checkSwtThread();

        keyHandler.updatePopup(snapshot);
    }

    @Override
    public void flush() {
        accept(null);
    }

    @Override
    public void consume(@Nullable Object value) {
        // Values must be CompletionSnapshot instances or null.
        accept((CompletionSnapshot) value);
    }
}
