package norterex;

/**
 * Text view.
 */
public interface TextView {
}
