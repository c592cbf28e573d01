package norterex;

/**
 * GMDOC GitConfigFiles.
 */
public class GitConfigFiles {
}
