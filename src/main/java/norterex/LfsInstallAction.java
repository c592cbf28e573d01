package norterex;

/**
 * The command that installs Git LFS in a repository.
 */
public class LfsInstallAction {
}
