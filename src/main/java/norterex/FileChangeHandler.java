package norterex;

/**
 * Called back to handle file change: a file monitor listener that hands the changes on.
 */
public interface FileChangeHandler extends FileMonitorListener {
}
