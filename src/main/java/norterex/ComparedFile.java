package norterex;

/**
 * A compared file.
 */
public interface ComparedFile {
}
