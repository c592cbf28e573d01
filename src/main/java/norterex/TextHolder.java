package norterex;

/**
 * Text holder.
 */
public class TextHolder {
}
