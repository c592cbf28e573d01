package norterex;

/**
 * A dialog result.
 */
public abstract class DialogResult {
}
