package norterex;

/**
 * Text util.
 */
public interface TextUtil {
}
