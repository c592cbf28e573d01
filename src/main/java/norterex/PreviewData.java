package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File metadata and contents for display in preview controls.
 */
public final class PreviewData {

	/**
	 * Instance of empty PreviewData.
	 */
	public static final PreviewData EMPTY = new PreviewData(null, null, null, null, null, SelectionMode.NONE,
			SelectionMode.NONE, null, null, false, false, null);

	/**
	 * Lists are kept as passed in; the left and right getters wrap them read-only, while changes
	 * are returned as stored.
	 */
	private final Object target;
	private final List leftItems;
	private final List rightItems;
	private final List changes;
	private final BlockList selection;
	private final SelectionMode leftType;
	private final SelectionMode rightType;
	private final String leftTitle;
	private final String rightTitle;
	private final boolean binary;
	private final boolean identical;
	private final String description;

	/**
	 * Creates new PreviewData.
	 *
	 * @param target
	 *            preview data target object
	 * @param leftItems
	 *            items from left side
	 * @param rightItems
	 *            items from right side
	 * @param changes
	 *            list of detected changes
	 * @param selection
	 *            selected block ranges
	 * @param leftType
	 *            type of block selection for {@code left}
	 * @param rightType
	 *            type of block selection for {@code right}
	 * @param leftTitle
	 *            optional title line for left side
	 * @param rightTitle
	 *            optional title line for right side
	 * @param binary
	 *            if left or right side is binary
	 * @param identical
	 *            if left and right side are identical
	 * @param description
	 *            optional description message
	 */
	public PreviewData(@Nullable Object target, @Nullable List leftItems, @Nullable List rightItems,
			@Nullable List changes, @Nullable BlockList selection, @NotNull SelectionMode leftType,
			@NotNull SelectionMode rightType, @Nullable String leftTitle, @Nullable String rightTitle, boolean binary,
			boolean identical, @Nullable String description) {

		// Only the two selection modes are required; every other field may be null, which is how
		// EMPTY is built.
		if (leftType == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}
		if (rightType == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		this.target = target;
		this.leftItems = leftItems;
		this.rightItems = rightItems;
		this.changes = changes;
		this.selection = selection;
		this.leftType = leftType;
		this.rightType = rightType;
		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;
		this.binary = binary;
		this.identical = identical;
		this.description = description;
	}

	/**
	 * Returns preview target.
	 *
	 * @return preview target
	 */
	@Nullable
	public Object getTarget() {
		return target;
	}

	/**
	 * Returns unmodifiable list of left items.
	 *
	 * @return left items
	 */
	@Nullable
	public List getLeftItems() {
		// Callers get a read-only view, but changes made to the passed list by its owner remain
		// visible through it.
		return leftItems != null ? Collections.unmodifiableList(leftItems) : null;
	}

	/**
	 * Returns unmodifiable list of right items.
	 *
	 * @return right items
	 */
	@Nullable
	public List getRightItems() {
		return rightItems != null ? Collections.unmodifiableList(rightItems) : null;
	}

	/**
	 * Returns list of changes.
	 *
	 * @return changes
	 */
	@Nullable
	public List getChanges() {
		// Unlike the item lists, this list is not wrapped, so callers can modify the stored list.
		return changes;
	}

	/**
	 * Returns selected block ranges.
	 *
	 * @return selected block ranges
	 */
	@Nullable
	public BlockList getSelection() {
		return selection;
	}

	/**
	 * Returns type of block selection for left side.
	 *
	 * @return left selection mode
	 */
	public SelectionMode getLeftType() {
		return leftType;
	}

	/**
	 * Returns type of block selection for right side.
	 *
	 * @return right selection mode
	 */
	public SelectionMode getRightType() {
		return rightType;
	}

	/**
	 * Returns optional title line for left side.
	 *
	 * @return left title
	 */
	@Nullable
	public String getLeftTitle() {
		return leftTitle;
	}

	/**
	 * Returns optional title line for right side.
	 *
	 * @return right title
	 */
	@Nullable
	public String getRightTitle() {
		return rightTitle;
	}

	/**
	 * Returns if left or right side is binary.
	 *
	 * @return {@code true} if left or right side is binary
	 */
	public boolean isBinary() {
		return binary;
	}

	/**
	 * Returns if left and right side are identical.
	 *
	 * @return {@code true} if left and right side are identical, {@code false}
	 *         otherwise
	 */
	public boolean isIdentical() {
		return identical;
	}

	/**
	 * Returns optional description.
	 *
	 * @return description
	 */
	@Nullable
	public String getDescription() {
		return description;
	}
}
