package norterex;

/**
 * A file backed.
 */
public interface FileBacked {
}
