package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a branch node in the repository tree: the model location the node opens in the log.
 */
public class BranchKey implements TreeNodeKey {
	@NotNull private final ModelKey location;

	public BranchKey(@NotNull ModelKey location) {
		this.location = location;
	}

	@NotNull
	public ModelKey getLocation() {
		return location;
	}
}
