/*
 * Provides a fixed set of shared BranchIcon constants. Each constant wraps one tile cut from a
 * single shared tile sheet and returns it from getIcon. The sheet is sized by the number of kinds
 * BranchIconKind defines, and each constant picks its tile by its kind number.
 */
package norterex;

public final class BranchIcon implements IconSource {

	/**
	 * This field must stay above the constants, because static fields initialize in textual order
	 * and a constant built earlier would call getTile on a null sheet. Calling nextKind runs all
	 * of BranchIconKind's initializers first, so it returns 17 here.
	 */
	private static final TileSheet SHEET = new TileSheet(1, BranchIconKind.nextKind(), Icons.submoduleStates());

	public static final BranchIcon conflicted = new BranchIcon(BranchIconKind.KIND_A);
	public static final BranchIcon addedIndexModified = new BranchIcon(BranchIconKind.KIND_B);
	public static final BranchIcon addedIndexAdded = new BranchIcon(BranchIconKind.KIND_C);
	public static final BranchIcon intentToAdd = new BranchIcon(BranchIconKind.KIND_D);
	public static final BranchIcon added = new BranchIcon(BranchIconKind.KIND_E);
	public static final BranchIcon removed = new BranchIcon(BranchIconKind.KIND_F);
	public static final BranchIcon modified = new BranchIcon(BranchIconKind.KIND_G);
	public static final BranchIcon locked = new BranchIcon(BranchIconKind.KIND_H);
	public static final BranchIcon clean = new BranchIcon(BranchIconKind.KIND_I);
	public static final BranchIcon submodule = new BranchIcon(BranchIconKind.KIND_J);
	public static final BranchIcon ignored = new BranchIcon(BranchIconKind.KIND_K);

	public static final BranchIcon staged = new BranchIcon(BranchIconKind.KIND_L);
	public static final BranchIcon deleted = new BranchIcon(BranchIconKind.KIND_M);
	public static final BranchIcon renamed = new BranchIcon(BranchIconKind.KIND_N);
	public static final BranchIcon unchanged = new BranchIcon(BranchIconKind.KIND_O);

	public static final BranchIcon indexAdded = new BranchIcon(BranchIconKind.KIND_P);
	public static final BranchIcon indexChanged = new BranchIcon(BranchIconKind.KIND_Q);

	private final Drawable icon;

	private BranchIcon(int kind) {
		// The tile is read once at construction and reused by every getIcon call.
		this.icon = SHEET.getTile(0, kind);
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}
}
