package norterex;

/**
 * Where the merged pane of a three-way merge view goes once the blocks of newly loaded content are
 * known.
 */
public final class ScrollTarget extends NamedConstant {

	/**
	 * The kept selection of the merged pane, else its first difference.
	 */
	public static final ScrollTarget DEFAULT = new ScrollTarget("default");

	private ScrollTarget(String name) {
		super(name);
	}
}
