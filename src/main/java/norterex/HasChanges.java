package norterex;

/**
 * Access to the setting that allows modifying history that has already been pushed, e.g. by
 * amending pushed commits or overwriting a remote branch.
 */
public interface HasChanges {

	boolean isAllowModificationOfPushedHistory();
}
