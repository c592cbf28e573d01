package norterex;

/**
 * Adds the build information to diagnostic reports.
 */
public final class BuildDiagnostics {
}
