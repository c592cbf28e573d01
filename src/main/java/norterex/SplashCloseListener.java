/*
 * Closes the splash screen on the first dialog stack change, removing itself first so it runs
 * once.
 */
package norterex;

final class SplashCloseListener implements DialogStackListener {
    final DialogStack source;

    SplashCloseListener(DialogStack source) {
        this.source = source;
    }

    @Override
    public void onChanged() {
        source.removeListener(this);
        SplashScreen.closeSplash();
    }
}
