package norterex;

/**
 * Which of the HEAD, Index and working tree panes the Index Editor shows, and how it arranges
 * them. Stored by name in the editor's layout settings.
 */
public final class MergeLayout extends NamedConstant {

	/**
	 * HEAD, Index and working tree side by side.
	 */
	public static final MergeLayout ALL = new MergeLayout("all");

	/**
	 * HEAD and Index only.
	 */
	public static final MergeLayout LEFT = new MergeLayout("left");

	/**
	 * Index and working tree only.
	 */
	public static final MergeLayout RIGHT = new MergeLayout("right");

	/**
	 * HEAD and working tree above the Index.
	 */
	public static final MergeLayout LEFT_RIGHT_ABOVE = new MergeLayout("leftRightAbove");

	/**
	 * The layout a new editor starts with: all three panes.
	 */
	public static final MergeLayout DEFAULT = ALL;

	private MergeLayout(String name) {
		super(name);
	}
}
