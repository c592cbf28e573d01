package norterex;

/**
 * Callback for no args void option.
 */
public class NoArgsVoidOptionCallback {
}
