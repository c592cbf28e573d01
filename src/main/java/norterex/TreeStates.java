package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Check states of the items and groups of a filter tree: true checked, false unchecked, null
 * partly checked (groups only).
 */
public interface TreeStates {

	@NotNull
	Map<TreeItem2, Boolean> getItemStates();

	@NotNull
	Map<GroupItem, Boolean> getGroupStates();
}
