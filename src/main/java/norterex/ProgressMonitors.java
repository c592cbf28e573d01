package norterex;

/**
 * Progress monitors.
 */
public class ProgressMonitors {
}
