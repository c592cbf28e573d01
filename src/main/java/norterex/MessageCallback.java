/*
 * Receives a message split into plain text and link pieces and writes them into the given
 * TextAttributes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MessageCallback implements UrlSplitSink {
    /* package */ final TextAttributes attributes;
    final MessageColumn column;

    MessageCallback(MessageColumn column, TextAttributes attributes) {
        this.column = column;
        this.attributes = attributes;
    }

    @Override
    public void onText(@NotNull String message) {
        // Plain text goes through setText, while links go through appendLink together with their
        // URL.
        attributes.setText(message);
    }

    @Override
    public void onLink(@NotNull String message, @NotNull String url) {
        attributes.appendLink(message, url);
    }
}
