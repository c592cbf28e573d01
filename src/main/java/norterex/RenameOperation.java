package norterex;

/**
 * Operation that handles rename.
 */
public class RenameOperation {
}
