/*
 * Notification for a server message. The message becomes the subject, and the detail text is
 * rendered as link data under the updater taken from the handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

    class MessageDialogTask extends LicenseUpdateTask {
        final String text;
        final MessageResponseHandler handler;

        MessageDialogTask(MessageResponseHandler handler, String message, Severity2 severity, ItemObserver listener,
                          String text) {
            super(handler.updater2, message, severity, listener);
            this.handler = handler;
            this.text = text;
        }

        @Override
        public void render(@NotNull TextAttributes list) {
            list.setLinkData(text);
        }
    }
