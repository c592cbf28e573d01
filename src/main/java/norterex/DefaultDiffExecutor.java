package norterex;

/**
 * A default diff executor.
 */
public class DefaultDiffExecutor {
}
