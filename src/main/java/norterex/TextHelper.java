package norterex;

/**
 * Text helper.
 */
public interface TextHelper {
}
