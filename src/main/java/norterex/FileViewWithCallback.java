package norterex;

/**
 * Called back to handle file view with.
 */
public class FileViewWithCallback {
}
