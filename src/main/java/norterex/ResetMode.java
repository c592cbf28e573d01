/*
 * Fixed set of reset modes. resetPaths prefixes a mode's name with "--" to form the git flag, so
 * HARD becomes --hard.
 */
package norterex;

public final class ResetMode extends NamedConstant {
	public static final ResetMode MIXED = new ResetMode("mixed");
	public static final ResetMode SOFT = new ResetMode("soft");
	public static final ResetMode HARD = new ResetMode("hard");
	public static final ResetMode MERGE = new ResetMode("merge");

	private final String modeName;

	/**
	 * The private constructor limits instances to the four constants above.
	 */
	private ResetMode(String name) {
		super(name);
		this.modeName = name;
	}

	public String getModeName() {
		return modeName;
	}
}
