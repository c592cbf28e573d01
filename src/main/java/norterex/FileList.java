package norterex;

/**
 * A file list.
 */
public abstract class FileList {
}
