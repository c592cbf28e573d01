package norterex;

/**
 * Progress monitor main.
 */
public class ProgressMonitorMain {
}
