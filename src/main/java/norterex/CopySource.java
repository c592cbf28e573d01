package norterex;

/**
 * A copy source.
 */
public class CopySource {
}
