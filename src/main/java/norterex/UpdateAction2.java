package norterex;

/**
 * What the update check does when a newer build is found: nothing, report it, or download it.
 * Saved by name in the update settings.
 */
public final class UpdateAction2 extends NamedConstant {
	public static final UpdateAction2 NONE = new UpdateAction2("none");
	public static final UpdateAction2 REPORT = new UpdateAction2("report");
	public static final UpdateAction2 DOWNLOAD = new UpdateAction2("download");

	private UpdateAction2(String name) {
		super(name);
	}
}
