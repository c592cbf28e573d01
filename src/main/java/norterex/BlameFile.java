package norterex;

/**
 * A blame file, as used by BlameComputer.
 */
public class BlameFile {
}
