/*
 * Fixed set of five log levels, from DEBUG to FATAL. Each level is a subclass whose logTo calls
 * the matching Logger2 method, and toString returns its label.
 */
package norterex;

public abstract class LogLevel { 
    public static final LogLevel DEBUG = new DebugLogLevel("Debug");
    public static final LogLevel INFO = new InfoLogLevel("Info");
    public static final LogLevel WARN = new WarnLogLevel("Warn");
    public static final LogLevel ERROR = new ErrorLogLevel("Error");
    public static final LogLevel FATAL = new FatalLogLevel("Fatal");
    
    private final String label;

    public abstract void logTo(Logger2 logger, Object message);

    /**
     * Package-private, so only classes in this package can define further levels.
     */
    LogLevel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
