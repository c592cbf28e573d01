/*
 * Listener for routine due checks: it turns server messages into notifications and keeps the base
 * no-op behaviour for everything else.
 */
package norterex;

    class MessageResponseHandler extends AbstractLicenseUpdateListener {
        private final ItemObserver listener;
        final SubscriptionLicenseUpdater updater2;

        public MessageResponseHandler(SubscriptionLicenseUpdater updater2, ItemObserver listener) {
            super(updater2);
            this.updater2 = updater2;
            this.listener = listener;
        }

        @Override
        public void onMessage(String message, String detail, int severity2) {
            // Only the lowest two bits count: 0 gives INFO, 1 gives WARNING, 2 or 3 gives ERROR.
            // For example, 5 & 3 = 1 gives WARNING, and a byte of -1 widens to -1, so & 3 = 3
            // gives ERROR.
            Severity2 severity = (severity2 & 0x03) == 0 ?
                    Severity2.INFO : (severity2 & 0x03) == 1 ? Severity2.WARNING : Severity2.ERROR;
            new MessageDialogTask(this, message, severity, listener, detail).refreshEnabled();
        }
    }
