package norterex;

/**
 * Ref log source.
 */
public class RefLogSource {
}
