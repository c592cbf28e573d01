package norterex;

/**
 * The command that prunes old Git LFS objects of a repository.
 */
public class LfsPruneAction {
}
