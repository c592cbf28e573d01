package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Node selector that keeps the shown items that equal an item selected before.
 */
public class DefaultNodeSelector implements NodeSelector {

	@Override
	@NotNull
	public Set selectNodes(@NotNull Collection items, @NotNull Set previouslySelected) {
		Set result = new HashSet();
		for (Iterator it = items.iterator(); it.hasNext();) {
			Object item = it.next();
			if (previouslySelected.contains(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
