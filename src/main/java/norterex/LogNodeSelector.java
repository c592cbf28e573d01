package norterex;

/**
 * Selects nodes of the log graph, e.g. the commits of a reveal.
 */
public class LogNodeSelector {
}
