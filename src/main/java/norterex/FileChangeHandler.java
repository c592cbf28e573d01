package norterex;

/**
 * Called back to handle file change.
 */
public interface FileChangeHandler {
}
