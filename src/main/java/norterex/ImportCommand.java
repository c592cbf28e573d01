package norterex;

/**
 * Imports changes, such as patches, into a Mercurial repository.
 */
public class ImportCommand {
}
