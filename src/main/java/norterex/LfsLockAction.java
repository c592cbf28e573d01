package norterex;

/**
 * The command that locks, or unlocks, the selected files with Git LFS.
 */
public class LfsLockAction {
}
