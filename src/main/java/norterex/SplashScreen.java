/*
 * Shows a single always-on-top splash window with a background image, a status label, and a
 * progress bar below the image, and returns a ProgressMonitor that drives them. The open shell is
 * kept in static state, so show must run on the SWT thread while no splash is open. hide clears
 * that state for the next call. When the splash setting is off, show opens nothing and returns a
 * no-op monitor. The splash closes on a click or through a listener registered on the dialog
 * stack.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class SplashScreen {
    static final Logger2 log = LoggerFactory.getLogger("splashscreen");

    /**
     * Read once when the class loads, so later changes to the setting in the same run are not
     * seen.
     */
    private static final boolean enabled = new SplashScreenSetting().getValue();
    private static Shell shell;

    public static ProgressMonitor show(@NotNull Image image, @NotNull Display display, int textColor) {
        UiThread.checkSwtThread();
        Assertions.check(shell == null);

        if (!enabled) {
            log.info("splashscreen disabled");
            return ProgressMonitor.NO_OP;
        }

        shell = new Shell(display, SWT.ON_TOP);

        shell.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));

        if (Debug.isDebugMenuEnabled()) {
            // In debug mode the splash is half transparent.
            shell.setAlpha(128);
        }

        shell.setBackgroundImage(image);
        // INHERIT_FORCE makes the label and bar draw over the image instead of over their own
        // background.
        shell.setBackgroundMode(SWT.INHERIT_FORCE);

        // A click on the splash screen closes it
        shell.addMouseListener(new SplashMouseListener());

        Rectangle imageRect = image.getBounds();

        final ProgressBar progress = new ProgressBar(shell, SWT.HORIZONTAL);
        progress.setMinimum(0);
        progress.setMaximum(100);

        // The bar is two thirds of its preferred height and sits below the image, so the shell is
        // made that much taller.
        int progressHeight = progress.computeSize(SWT.DEFAULT, SWT.DEFAULT).y * 2 / 3;
        progress.setBounds(0, imageRect.height, imageRect.width, progressHeight);

        final Label label = new Label(shell, SWT.NORMAL);
        ThemeHelper.setSkinClass("own", label);
        label.setForeground(display.getSystemColor(textColor));

        int labelHeight = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        // The horizontal margin is 1/56 of the image width, e.g. 10 px on each side for a 560 px
        // image. The label sits 1/17 of the image height above the image's bottom edge.
        int labelX = imageRect.width/56;
        label.setBounds(
            labelX,
            imageRect.height - labelHeight - imageRect.height/17,
            imageRect.width - 2*labelX,
            labelHeight);

        shell.setSize(imageRect.width, imageRect.height + progressHeight);

        DpiUtil.centerShell(shell);

        log.info("showing");

        shell.open();

        final DialogStack dialogStack = UiThread.getDisplay();
        dialogStack.addListener(new SplashCloseListener(dialogStack));

        return new SplashProgress(label, progress);
    }

    private static void hide() {
        if (shell == null) {
            return;
        }

        log.info("hiding");

        shell.dispose();
        // Clearing the field lets a later show call pass its assertion and open a new splash.
        shell = null;
    }

    static void closeSplash() {
        hide();
    }
}
