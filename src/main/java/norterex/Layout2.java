package norterex;

/**
 * Which of the HEAD, Index and working tree panes the Index Editor shows, and how it arranges
 * them. Stored by name in the editor's layout settings.
 */
public final class Layout2 extends NamedConstant {

	/**
	 * HEAD, Index and working tree side by side.
	 */
	public static final Layout2 ALL = new Layout2("all");

	/**
	 * HEAD and Index only.
	 */
	public static final Layout2 LEFT = new Layout2("left");

	/**
	 * Index and working tree only.
	 */
	public static final Layout2 RIGHT = new Layout2("right");

	/**
	 * HEAD and working tree above the Index.
	 */
	public static final Layout2 LEFT_RIGHT_ABOVE = new Layout2("leftRightAbove");

	/**
	 * The layout a new editor starts with: all three panes.
	 */
	public static final Layout2 DEFAULT = ALL;

	private Layout2(String name) {
		super(name);
	}
}
