package norterex;

/**
 * Runs "git lfs" commands in a repository.
 */
public class LfsCommand {
}
