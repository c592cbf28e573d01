package norterex;

/**
 * Runs "git ls-files" in a repository.
 */
public class LsFilesCommand {
}
