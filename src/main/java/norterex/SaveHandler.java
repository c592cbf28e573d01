package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Saves the edited sides of a compare view.
 */
public interface SaveHandler {

	void save(boolean left, boolean right, DialogParent parent, @NotNull StageSelection selection);
}

