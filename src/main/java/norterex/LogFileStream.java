package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configures JDK logging with a file handler.
 */
public final class LogFileStream extends CachedLoggerProvider {
    /**
     * Load logging properties from the given URL.
     * Removes the root handlers and configures a file handler.
     *
     * @param loggingProperties location of the logging properties file
     * @param logFile           location of the log file
     * @return prepared stream
     */
    public static LogFileStream configure(@NotNull final URL loggingProperties,
                                          @NotNull final File logFile) {
        // readConfiguration resets the LogManager. A failure is logged and setup continues with
        // whatever configuration is left.
        final LogManager mgr = LogManager.getLogManager();
        try (final InputStream stream = loggingProperties.openStream()) {
            mgr.readConfiguration(stream);
        } catch (IOException e) {
            LoggerFactory.getLogger("logger").error("Failed to configure logger from "+ loggingProperties, e);
        }

        final Logger root = Logger.getLogger("");

        // Root handlers are cleared so configureHandlers always adds the file handler. The console
        // handler is never added here because isDev is false.
        for (final Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }

        final LogFileStream stream = new LogFileStream();
        stream.configureHandlers(logFile, mgr, "", false);
        return stream;
    }

    /**
     * Configures logging using the configuration file.
     *
     * @param loggingPropertiesFile location of the logging properties file
     * @param fileHandlerFile location of the log file, defaults to log.txt beside the properties file
     */
    public LogFileStream(@NotNull final File loggingPropertiesFile,
                         @Nullable final File fileHandlerFile) {
        this(loggingPropertiesFile, fileHandlerFile, "");
    }

    /**
     * Configures logging using the configuration file.
     *
     * @param loggingPropertiesFile location of the logging properties file
     * @param fileHandlerFile location of the log file, defaults to log.txt beside the properties file
     * @param formatPrefix prefix passed to the log record formatter
     */
    public LogFileStream(@NotNull final File loggingPropertiesFile,
                         @Nullable final File fileHandlerFile,
                         final String formatPrefix) {
        final LogManager mgr = LogManager.getLogManager();
        try (final InputStream stream = new FileInputStream(loggingPropertiesFile)) {
            mgr.readConfiguration(stream);
        } catch (IOException e) {
            LoggerFactory.getLogger("logger").error("Failed to configure logger from "+ loggingPropertiesFile, e);
        }

        // Unlike configure, existing root handlers are kept, so a properties file that declares
        // root handlers suppresses both handlers below. The console handler is added only when the
        // debug menu is enabled.
        configureHandlers(fileHandlerFile != null
                        ? fileHandlerFile
                        : new File(loggingPropertiesFile.getParentFile(), "log.txt"),
                mgr, formatPrefix, Debug.isDebugMenuEnabled());
    }

    private LogFileStream() {
    }

    @Override
    @NotNull protected Logger2 createLogger(final String category) {
        final Logger logger = Logger.getLogger(category);
        // A "log4j.<category>" property overrides the JUL level. For example "debug" sets FINE.
        // Unknown values fall to INFO.
        final String systemLevel = SystemProps.getSystemProperty("log4j."+category);
        if (systemLevel != null) {
            Level level;
            switch (systemLevel.toLowerCase()) {
                case "trace":
                    level = Level.FINEST;
                    break;
                case "debug":
                    level = Level.FINE;
                    break;
                case "info":
                default:
                    level = Level.INFO;
                    break;
            }
            logger.setLevel(level);
        }
        return new JulLogger(logger);
    }

    public long getStartTime() {
        return startTime;
    }

    private void configureHandlers(@NotNull final File fileHandlerFile,
                                   @NotNull final LogManager mgr,
                                   @NotNull final String formatPrefix,
                                   final boolean isDev) {

        final Logger root = Logger.getLogger("");
        // Read once, before anything is added, so the console check still sees the state before
        // the file handler.
        final boolean hasHandlers = root.getHandlers().length >= 1;

        final LogRecordFormatter formatter = new LogRecordFormatter(formatPrefix);

        // Assign a file handler

        if (!hasHandlers) {
            // FileHandler treats '%' as the start of a placeholder such as %t or %g; doubling it
            // keeps path characters literal.
            final String fileName = escapePercent(fileHandlerFile.getAbsolutePath());

            // Defaults to 10,000,000 bytes per file. FileHandler rejects negatives, and 0 means no
            // size limit.
            int limit = getIntProperty("java.util.logging.FileHandler.limit", 10000000, mgr);
            // Normalize the limit value
            if (limit < 0) limit = 0;

            // FileHandler requires at least one file.
            int count = getIntProperty("java.util.logging.FileHandler.count", 1, mgr);
            // Normalize the count value
            if (count <= 0) count = 1;

            // By default an existing log file is overwritten.
            boolean append = getBooleanProperty("java.util.logging.FileHandler.append", false, mgr);

            try {
                final Handler handler = new FileHandler(fileName, limit, count, append);
                // Accepts every level; filtering is left to the loggers.
                handler.setLevel(Level.ALL);
                handler.setFormatter(formatter);
                root.addHandler(handler);
            } catch (IOException e) {
                LoggerFactory.getLogger("logger").error("Failed to configure file logger from "+ fileName, e);
            }
        }

        // Assign a console handler

        if (!hasHandlers && isDev) {
            final Handler handler = new ConsoleLogHandler();
            handler.setLevel(Level.ALL);
            handler.setFormatter(formatter);
            root.addHandler(handler);
        }
    }

    @NotNull
    private String escapePercent(final String nonEscapedString) {
        final StringBuilder buf = new StringBuilder();
        for (int i=0; i < nonEscapedString.length(); i++) {
            char c = nonEscapedString.charAt(i);
            if (c == '%') buf.append('%');
            buf.append(c);
        }
        return buf.toString();
    }


    /**
     * Surrounding whitespace is trimmed; missing or unparseable values give defaultValue.
     */
    private int getIntProperty(String name, int defaultValue, LogManager mgr) {
        String val = mgr.getProperty(name);
        if (val == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(val.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    // Grab a boolean property from the logging manager or return the default.
    private boolean getBooleanProperty(String name, boolean defaultValue, LogManager mgr) {
        String val = mgr.getProperty(name);
        if (val == null) {
            return defaultValue;
        }
        // Accepts "true"/"1" and "false"/"0" ignoring case; anything else gives defaultValue.
        val = val.toLowerCase();
        if (val.equals("true") || val.equals("1")) {
            return true;
        } else if (val.equals("false") || val.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Field initializers run before the constructor body, so this is taken before configuration
     * starts.
     */
    private final long startTime = System.currentTimeMillis();
}
