/*
 * Base for applications started from a command line: a subclass adds its options in
 * configureParser, and start parses the stored arguments with them and passes the result to
 * runWithOptions. A parse error prints its message and the help text, then the process exits with
 * -1. Any other exception prints its stack trace and exits the same way. Helpers report help
 * requests, log the raw arguments, add a log sink and write display-dependent settings.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class CommandLineApp extends AppBootstrap {
    private final OptionParser parser;
    /**
     * The constructor's arguments as an unmodifiable list; getFilteredArguments copies it before
     * removing any entries.
     */
    private final List arguments;

    protected abstract void runWithOptions(@NotNull OptionSet options);

    protected CommandLineApp(@NotNull String applicationSettingsNamePrefix, @NotNull String[] arguments)
    {
        super(applicationSettingsNamePrefix);

        this.arguments = Collections.unmodifiableList(Arrays.asList(arguments));
        parser = new OptionParser();
    }

    /**
     * Registers ? and help as aliases of one option, so isHelpRequested can test either name;
     * overriding methods drop it unless they call super.
     */
    protected void configureParser(@NotNull OptionParser parser)
    {
        parser.acceptsAll(Arrays.asList(
            "?",
            "help"
            ), "show this help");
    }

    public final void start() {
        try {
            configureParser(parser);

            final OptionSet options;
            // The parse error is rethrown, so the outer handler exits without printing a stack
            // trace.
            try {
                options = parser.parse(getFilteredArguments());
            }
            catch (OptionException e) {
                System.err.println("error parsing command line arguments: " + e.getMessage());
                buildThreadDump();
                throw e;
            }

            runWithOptions(options);
        }
        catch (OptionException e) {
            //noinspection CallToSystemExit
            System.exit(-1);
        }
        catch (Exception e) {
            e.printStackTrace();
            //noinspection CallToSystemExit
            System.exit(-1);
        }
    }

    protected final boolean isHelpRequested(OptionSet options)
    {
        return options.has("?") || options.has("help");
    }

    protected final void buildThreadDump() {
        try {
            parser.printHelpOn(System.out);
        }
        catch (IOException e) {
            // Ignore
        }
    }

    protected final void printArguments() {
        final Logger2 log = LoggerFactory.getLogger("sc.command.line.parameters");
        log.info(arguments.size() + " command line parameters:");
        for (final Object arg: arguments) {
            // Each entry is cast to String, which matches the String[] the constructor received.
            log.info(" '" + (String)arg + "'");
        }
    }

    /**
     * Lets the sink receive all log output from now on, next to the loggers already installed.
     */
    protected final void addLogSink(@NotNull LoggerProvider sink) {
        LoggerFactory.setProvider(new CompositeLogProvider(LoggerFactory.getRootLogger(), sink));
    }

    protected void configureSettings(PropertyRegistry settings, Display display) {
        // The button alignment comes from the given display and the scaling flag from DpiUtil's
        // static field.
        settings.setBooleanValue("dialog.buttonsRightAligned", ButtonBar.areButtonsRightAligned(display));
        settings.setBooleanValue("gui.dpiAutoScaling", DpiUtil.scalingEnabled);
    }

    /**
     * On Mac, drops every argument that starts with -psn_ before parsing, so ["-psn_0_1", "-help"]
     * becomes ["-help"]; on other platforms the arguments pass through unchanged.
     */
    private String[] getFilteredArguments() {
        List arguments = new ArrayList(this.arguments);
        if (Platform2.isMac()) {
            for (Iterator it = arguments.iterator(); it.hasNext();) {
                String arg = (String) it.next();
                if (arg.startsWith("-psn_")) {
                    it.remove();
                }
            }
        }
        return (String[]) arguments.toArray(new String[arguments.size()]);
    }
}
