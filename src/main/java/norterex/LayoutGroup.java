package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tab group of the layout tree: items shown as tabs in one place, one of them the active tab.
 * In text form a group is written as {@code [+2x1:details -1x1:output details ]}: its items, then
 * the key of the active tab when the group holds more than one key.
 */
public final class LayoutGroup extends Node {

	private final List<LayoutItem> items = new ArrayList<>();

	@Nullable
	private DockLayout parent;

	@Nullable
	private String activeKey;

	public LayoutGroup() {
	}

	/**
	 * The layout holding this group; null while the group is not in a layout.
	 */
	@Nullable
	public DockLayout getParent() {
		return parent;
	}

	void setParent(@Nullable DockLayout parent) {
		this.parent = parent;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * Appends the item as the last tab; the first item of a group becomes its active tab.
	 */
	public void addItem(@NotNull LayoutItem item) {
		items.add(item);
		item.setGroup(this);
		if (activeKey == null) {
			activeKey = item.getName();
		}
	}

	/**
	 * Appends a new item with the key, lengths and flag.
	 */
	public void addItem(@NotNull String key, int primaryLength, int secondaryLength, boolean flag) {
		addItem(new LayoutItem(key, primaryLength, secondaryLength, flag));
	}

	/**
	 * Removes the item; when it was the active tab, the first remaining tab becomes active.
	 */
	public void removeItem(@NotNull LayoutItem item) {
		Assertions.check(items.remove(item));
		item.setGroup(null);
		if (Objects.equals(activeKey, item.getName())) {
			activeKey = items.isEmpty() ? null : items.get(0).getName();
		}
	}

	/**
	 * The key of the active tab; null for an empty group.
	 */
	@Nullable
	public String getActiveKey() {
		return activeKey;
	}

	public void setActiveKey(@NotNull String key) {
		activeKey = key;
	}

	/**
	 * Adds the keys of the items to the set.
	 */
	public void collectKeys(@NotNull Set keys) {
		for (LayoutItem item : items) {
			keys.add(item.getName());
		}
	}

	/**
	 * Writes the group in the text form that {@link LayoutParser} reads.
	 */
	void appendTo(@NotNull StringBuilder builder) {
		builder.append('[');
		final Set<String> keys = new LinkedHashSet<>();
		for (LayoutItem item : items) {
			builder.append(item.isFlagged() ? '+' : '-');
			builder.append(item.getPrimaryLength()).append('x').append(item.getSecondaryLength());
			builder.append(':').append(item.getName()).append(' ');
			keys.add(item.getName());
		}
		if (keys.size() > 1 && activeKey != null) {
			builder.append(activeKey).append(' ');
		}
		builder.append(']');
	}

	/**
	 * Visits the group, then its items.
	 */
	@Override
	void accept(@NotNull LayoutVisitor visitor) {
		visitor.visitGroup(this);
		for (LayoutItem item : new ArrayList<>(items)) {
			item.accept(visitor);
		}
	}

	/**
	 * The tabs share one place, so the group is as long as its longest item.
	 */
	@Override
	public int getLength(boolean horizontal) {
		int length = 0;
		for (LayoutItem item : items) {
			length = Math.max(length, item.getLength(horizontal));
		}
		return length;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		appendTo(builder);
		return builder.toString();
	}
}
