package norterex;

/**
 * A changed file.
 */
public class ChangedFile {
}
