package norterex;

/**
 * An archive command, as used by ClientEnvironment.
 */
public class ArchiveCommand {
}
