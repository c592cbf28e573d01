package norterex;

/**
 * Each constant is one tile from a single-row sheet, indexed by its BranchIconKind.
 */
public final class BranchIcon implements IconSource {

	/**
	 * Must run before the constants below, because static fields initialise in text order. Its
	 * width is read from nextKind() after BranchIconKind has fully initialised.
	 */
	private static final TileSheet SHEET = new TileSheet(1, BranchIconKind.nextKind(), CapabilityDefaults.getBranchIconImage());

	public static final BranchIcon ICON_A = new BranchIcon(BranchIconKind.KIND_A);
	public static final BranchIcon ICON_B = new BranchIcon(BranchIconKind.KIND_B);
	public static final BranchIcon ICON_C = new BranchIcon(BranchIconKind.KIND_C);
	public static final BranchIcon ICON_D = new BranchIcon(BranchIconKind.KIND_D);
	public static final BranchIcon ICON_E = new BranchIcon(BranchIconKind.KIND_E);
	public static final BranchIcon ICON_F = new BranchIcon(BranchIconKind.KIND_F);
	public static final BranchIcon ICON_G = new BranchIcon(BranchIconKind.KIND_G);
	public static final BranchIcon ICON_H = new BranchIcon(BranchIconKind.KIND_H);
	public static final BranchIcon ICON_I = new BranchIcon(BranchIconKind.KIND_I);
	public static final BranchIcon ICON_J = new BranchIcon(BranchIconKind.KIND_J);
	public static final BranchIcon ICON_K = new BranchIcon(BranchIconKind.KIND_K);

	public static final BranchIcon ICON_L = new BranchIcon(BranchIconKind.KIND_L);
	public static final BranchIcon ICON_M = new BranchIcon(BranchIconKind.KIND_M);
	public static final BranchIcon ICON_N = new BranchIcon(BranchIconKind.KIND_N);
	public static final BranchIcon ICON_O = new BranchIcon(BranchIconKind.KIND_O);

	public static final BranchIcon ICON_P = new BranchIcon(BranchIconKind.KIND_P);
	public static final BranchIcon ICON_Q = new BranchIcon(BranchIconKind.KIND_Q);

	private final Drawable icon;

	private BranchIcon(int kind) {
		this.icon = SHEET.getTile(0, kind);
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}
}
