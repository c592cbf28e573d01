package norterex;

/**
 * A file system service.
 */
public interface FileSystemService {
}
