package norterex;

/**
 * Reference index.
 */
public class ReferenceIndex {
}
