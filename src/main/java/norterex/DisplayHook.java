/*
 * Detects, on Linux, whether the desktop runs Ubuntu with the Ambiance or Radiance GTK theme, so
 * painting code can tell when a selected item belongs to a control without focus. install creates
 * the shared instance, which runs lsb_release once at construction. isUnfocusedSelection then asks
 * that instance, whose theme answer comes from gconftool and is cached until an SWT Settings event
 * clears it. Both commands go through runCommand, and their trimmed output is compared
 * case-insensitively with the expected names.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DisplayHook implements Listener {
    private static final Logger2 LOG = LoggerFactory.getLogger("q.ubuntuThemeUtils");

    @Nullable
    private static DisplayHook instance;

    /**
     * Fixed at construction from lsb_release; when false, no theme command is ever run and no
     * Settings listener is added.
     */
    private final boolean ubuntu;
    @Nullable
    private Boolean          ambianceCache;

    public static void install(@NotNull Display display) {
        if (display == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        UiThread.checkSwtThread();

        // On other platforms instance stays null, which makes isUnfocusedSelection return false.
        if (!Platform2.isLinux()) {
            return;
        }

        instance = new DisplayHook(display);
    }

    private DisplayHook(@NotNull Display display) {
        if (display == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        ubuntu = commandOutputMatches("/usr/bin/lsb_release -is", "ubuntu");
        if (ubuntu) {
            display.addListener(SWT.Settings, this);
        }
    }

    @Override
    public void handleEvent(Event event) {
        // Only clears the cache; the theme command runs lazily on the next query rather than
        // inside the event.
        ambianceCache = null;
    }

    /**
     * Returns whether according to event we have an unfocused selection in the Ubuntu Ambiance theme.
     */
    public static boolean isUnfocusedSelection(@NotNull Event event) {
        if (event == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        UiThread.checkSwtThread();

        if (instance == null || !instance.isAmbianceTheme()) {
            return false;
        }

        boolean selected = (event.detail & SWT.SELECTED) != 0;
        // Assumes the painted widget is a Control; the cast fails for any other widget.
        boolean focused  = ((Control) event.widget).isFocusControl();

        // True only for a selected item drawn while its control lacks keyboard focus.
        return selected && !focused;
    }

    /**
     * Returns true if running on Ubuntu and the gconf GTK theme key returned "ambiance" or "radiance".
     */
    private boolean isAmbianceTheme() {
        if (!ubuntu) {
            return false;
        }

        if (ambianceCache == null) {
            ambianceCache = commandOutputMatches("/usr/bin/gconftool --get /desktop/gnome/interface/gtk_theme",
                                                 "ambiance",
                                                 "radiance");
        }
        return ambianceCache;
    }

    private boolean commandOutputMatches(String command, String... expectedValues) {
        String output;
        try {
            // A missing executable yields an empty string, which matches none of the expected
            // values, so the result is false without an exception.
            output = runCommand(command).trim();
        }
        catch (IOException e) {
            LOG.error("Could not run " + command, e);
            return false;
        }
        for (String expected : expectedValues) {
            if (expected.equalsIgnoreCase(output)) {
                return true;
            }
        }
        return false;
    }

    private String runCommand(String command) throws IOException {
        LOG.debug("Executing " + command);
        // Only the first space-separated token is checked as a file path; the rest are arguments.
        if (!new File(command.split(" ")[0]).isFile()) {
            LOG.warn("Command " + command + " not found");
            return "";
        }
        try (InputStream is = Runtime.getRuntime().exec(command).getInputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            // Lines are joined with no separator, so output over several lines is compared as one
            // run-together string.
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            String output = sb.toString();
            LOG.debug("Output: " + output);
            return output;
        }
    }
}
