package norterex;

/**
 * A file modification.
 */
public interface FileModification {
}
