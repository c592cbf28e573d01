/*
 * Leaf of a layout tree: a named item with one length per axis and a visible flag, attached to at
 * most one LayoutGroup, which also serves as its parent. accept dispatches to the visitor's
 * visitItem.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LayoutItem extends Node {

	final String name;
	private LayoutGroup group;
	private boolean visible;
	private int primaryLength;
	private int secondaryLength;

	public LayoutItem(@NotNull String name, int primaryLength, int secondaryLength, boolean visible) {
		if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// The name must be a single word per LayoutParser and both lengths non-negative; the
		// length setters keep the same rule.
		Assertions.check(LayoutParser.isSingleWord(name));
		Assertions.check(primaryLength >= 0);
		Assertions.check(secondaryLength >= 0);

		this.name = name;
		this.visible = visible;
		this.primaryLength = primaryLength;
		this.secondaryLength = secondaryLength;
	}

	@Override
	void accept(@NotNull LayoutVisitor visitor) {
		if (visitor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		visitor.visitItem(this);
	}

	@Override
	public int hashCode() {
		int hashCode = name.hashCode();
		// For name hash h and lengths 2 and 3, the result is 31*(31h+2)+3 = 961h+65. visible is
		// left out, which stays consistent with equals. Because the lengths are mutable, the hash
		// changes when they do.
		return 31 * (31 * hashCode + primaryLength) + secondaryLength;
	}

	@Override
	public boolean equals(Object obj) {
		// getClass rather than instanceof means only exact LayoutItem instances compare equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LayoutItem that = (LayoutItem)obj;
		// visible takes part here but not in hashCode, so two items differing only in visible are
		// unequal yet hash alike.
		return Objects.equals(name, that.name) && primaryLength == that.primaryLength
				&& secondaryLength == that.secondaryLength && visible == that.visible;
	}

	@Override
	public int getLength(boolean horizontal) {
		// For example, an item with lengths 40 and 12 returns 40 when horizontal and 12 otherwise.
		return horizontal ? primaryLength : secondaryLength;
	}

	/**
	 * Returns the same flag as isVisible.
	 */
	final boolean isFlagged() {
		return visible;
	}

	public String getName() {
		return name;
	}

	public LayoutGroup getGroup() {
		return group;
	}

	/**
	 * An item is nested in its group.
	 */
	@Override
	public LayoutGroup getParent() {
		return group;
	}

	void setGroup(@Nullable LayoutGroup group) {
		// Attaching requires no current group and a non-null argument; detaching requires passing
		// null. Moving an item therefore takes setGroup(null) and then setGroup(newGroup).
		if (this.group != null) {
			Assertions.check(group == null);
		} else {
			Assertions.checkNotNull(group);
		}
		this.group = group;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// Changing visible alters equals results but not the hash.
		this.visible = visible;
	}

	public int getPrimaryLength() {
		return primaryLength;
	}

	public void setPrimaryLength(int primaryLength) {
		Assertions.check(primaryLength >= 0);
		this.primaryLength = primaryLength;
	}

	public int getSecondaryLength() {
		return secondaryLength;
	}

	public void setSecondaryLength(int secondaryLength) {
		Assertions.check(secondaryLength >= 0);
		this.secondaryLength = secondaryLength;
	}

}
