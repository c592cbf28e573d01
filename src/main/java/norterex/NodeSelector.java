package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Picks, among the items now shown, those that stand for the same nodes as the items selected
 * before, so that a selection survives a reload.
 */
public interface NodeSelector {

	/**
	 * @param items              the items now shown
	 * @param previouslySelected the items selected before the reload
	 * @return the items of {@code items} to select
	 */
	@NotNull
	Set selectNodes(@NotNull Collection items, @NotNull Set previouslySelected);
}
