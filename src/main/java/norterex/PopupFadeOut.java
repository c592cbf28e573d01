/*
 * Timer task that lowers the popup's alpha in growing steps every 50 ms, then disposes the popup
 * and runs the optional finish callback.
 */
package norterex;

class PopupFadeOut implements Runnable {
    private int alpha;
    final Runnable onFinish;
    final PopupMessage owner;

    PopupFadeOut(PopupMessage owner, Runnable onFinish) {
        this.owner = owner;
        this.onFinish = onFinish;
        alpha = 254;
    }

    @Override
    public void run() {
        if (owner.popupShell == null || owner.popupShell.isDisposed()) {
            return;
        }

        if (alpha <= 0) {
            owner.popupShell.dispose();

            if (onFinish != null) {
                onFinish.run();
            }

            return;
        }

        // The step grows as alpha falls: from 254 the first step is 8, giving 246; at 46 the step
        // is 8 + 20 = 28.
        int step = 8 + ((254 - alpha) / 10);
        alpha = Math.max(0, alpha - step);
        // On Linux alpha is not applied, so the popup stays opaque until it is disposed after the
        // same number of ticks.
        if (!Platform2.isLinux()) {
            owner.popupShell.setAlpha(alpha);
        }
        UiThread.timerExec(50, this);
    }
}
