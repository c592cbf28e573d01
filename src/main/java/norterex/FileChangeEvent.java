package norterex;

/**
 * A file change event.
 */
public interface FileChangeEvent {
}
