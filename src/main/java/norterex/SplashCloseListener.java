package norterex;

final class SplashCloseListener implements ChangeListener3 {
    final DialogStack source;

    SplashCloseListener(DialogStack source) {
        this.source = source;
    }

    @Override
    public void onChanged() {
        // Removes itself first, so only the first change closes the splash.
        source.removeListener(this);
        SplashScreen.closeSplash();
    }
}
