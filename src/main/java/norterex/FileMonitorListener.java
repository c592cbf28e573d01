package norterex;

/**
 * Told about changes to the files a file monitor watches.
 */
public interface FileMonitorListener {
    void onChange(FileChangeEvent event);
}
