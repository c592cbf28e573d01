package norterex;

/**
 * The tags of a repository as the add-tag dialog checks a new name against them.
 */
public interface TagStore {

	/**
	 * Checks a tag name about to be added.
	 *
	 * @throws ValidationException2 when the name is not a valid ref name
	 */
	void addEntry(String name) throws ValidationException2;

	/**
	 * @return whether a tag with the given short name exists
	 */
	boolean hasRemoteBranch(String name);
}
