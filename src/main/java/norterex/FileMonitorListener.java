package norterex;

/**
 * Notified of file monitor changes.
 */
public interface FileMonitorListener {
}
