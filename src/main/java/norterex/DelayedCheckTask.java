/*
 * Once its delay elapses, runs another license check with the stored observer; the updater creates
 * it one-shot so that checks chain one after another.
 */
package norterex;

    class DelayedCheckTask extends ReschedulableTask {
        final ItemObserver listener;
        final SubscriptionLicenseUpdater updater;

        DelayedCheckTask(SubscriptionLicenseUpdater updater, long delayMillis, boolean repeating, ItemObserver listener) {
            super(delayMillis, repeating);
            this.updater = updater;
            this.listener = listener;
        }

        @Override
        protected void runTask() {
            updater.checkLicense(listener);
        }
    }
