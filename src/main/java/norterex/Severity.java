/*
 * Six severities, from TRACE to FATAL. Each forwards logTo to the Logger2 method of the same name.
 * Their labels are upper case, and unlike LogLevel this set includes TRACE. The constructor is
 * package-private.
 */
package norterex;

public abstract class Severity {
    public static final Severity TRACE = new TraceSeverity("TRACE");
    public static final Severity DEBUG = new DebugSeverity("DEBUG");
    public static final Severity INFO = new InfoSeverity("INFO");
    public static final Severity WARN = new WarnSeverity("WARN");
    public static final Severity ERROR = new ErrorSeverity("ERROR");
    public static final Severity FATAL = new FatalSeverity("FATAL");
    
    private final String label;

    public abstract void logTo(Logger2 logger, Object message);

    Severity(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
