package norterex;

/**
 * Session summary.
 */
public class SessionSummary {
}
