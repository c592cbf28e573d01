package norterex;

/**
 * Called back to handle file view.
 */
public class FileViewHandler {
}
