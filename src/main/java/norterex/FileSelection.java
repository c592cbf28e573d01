/*
 * Immutable snapshot of selected file items with aggregate facts computed once in the constructor.
 * The constructor walks every item and records its index, worktree and submodule statuses in a
 * StatusEntries set. It also folds the checked and marked flags into three booleans, so later
 * queries read stored values instead of iterating again. filter applies a FileStatusFilter to the
 * items, and collectFiles maps the matches to their paths.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileSelection{

	private final Collection items;
	private final StatusEntries pathSet;
	private final boolean allSupported;
	private final boolean anyMarked;
	private final boolean allMarked;

	protected FileSelection(final Collection items){
		super();
		this.items = items;
		this.pathSet = new StatusEntries();

		// Both all-flags start true only for a non-empty selection, so an empty selection reports
		// false for isAllSupported and isAllMarked rather than being vacuously true.
		boolean allSupported = items.size() > 0;
		boolean anyMarked = false;
		boolean allMarked = items.size() > 0;
		for (final ItemDetail item : (Collection<ItemDetail>) items){
			this.pathSet.addIndexEntry(item.getKey());
			this.pathSet.addWorktreeEntry(item.getFileStatusType());
			this.pathSet.addExtraEntry(item.getDetail());
			// Non-short-circuit AND: one unchecked item makes allSupported false for good, e.g.
			// checked, unchecked, checked gives false.
			allSupported &= item.isChecked();
			// An item counts as marked when it has any submodule status. One marked item sets
			// anyMarked, and one unmarked item clears allMarked.
			if (item.getDetail() != null){
				anyMarked = true;
			}else{
				allMarked = false;
			}
		}
		this.allSupported = allSupported;
		this.anyMarked = anyMarked;
		this.allMarked = allMarked;
	}

	@Nullable
	public final ItemDetail getSingle(){
		// Returns the only item, or null for zero or several items; getSingleFile and
		// getSingleChangeType follow the same rule.
		return (this.items.size() != 1)? null : ((ItemDetail) ((this.items.iterator().next())));
	}

	@NotNull
	public final Collection getItems(){
		// Read-only view over the stored collection rather than a copy, so it reflects the
		// collection passed to the constructor.
		final Collection wrap = Collections.unmodifiableCollection(this.items);
		return wrap;
	}

	public final boolean isSingleItem(){
		return this.items.size() == 1;
	}

	public final boolean isEmpty(){
		return this.items.isEmpty();
	}

	public final boolean hasItems(){
		return this.items.size() > 0;
	}

	public final boolean isAllSupported(){
		return this.allSupported;
	}

	public final Collection getItemFiles(){
		// Copies the collected paths into a further list, whereas getAllFiles returns the
		// collected list directly.
		return new ArrayList(collectFiles(new AllItemsFilter(this)));
	}

	@Nullable
	public final Changeset getSingleFile(){
		return (this.items.size() != 1)? null : ((ItemDetail) ((this.items.iterator().next()))).getPath();
	}

	@Nullable
	public final IndexStatusType getSingleChangeType(){
		return (this.items.size() != 1)? null : ((ItemDetail) ((this.items.iterator().next()))).getKey();
	}

	public final int size(){
		return this.items.size();
	}

	public final boolean hasAnyIndexStateIn(final Set pathSet){
		// An empty selection returns false before the status set is consulted; the two queries
		// below do the same.
		if (this.items.isEmpty()) return false;
		return this.pathSet.containsAnyIndexEntry(pathSet);
	}

	public final boolean hasAnyWorktreeStateIn(final Set pathSet){
		if (this.items.isEmpty()) return false;
		return this.pathSet.containsAnyWorktreeEntry(pathSet);
	}

	public final boolean hasPathsOf(final Set pathSet){
		if (this.items.isEmpty()) return false;
		return this.pathSet.containsAnyExtraEntry(pathSet);
	}

	public final boolean isAnyMarked(){
		return this.anyMarked;
	}

	public final boolean isAllMarked(){
		return this.allMarked;
	}

	public final Collection getAllFiles(){
		return collectFiles(new AllItemsFilterAlt(this));
	}

	@NotNull
	public final List filter(@Nullable final FileStatusFilter filter){
		final List matchingItems = new ArrayList();
		for (final ItemDetail item : (Collection<ItemDetail>) this.items){
			// A null filter lets every item through. Otherwise an item is kept only when the
			// filter matches its index, worktree and submodule statuses. Item order is preserved.
			if ((filter != null) && (!filter.matches(item.getKey(), item.getFileStatusType(), item.getDetail()))) continue;
			matchingItems.add(item);
		}
		return matchingItems;
	}

	private Collection collectFiles(@Nullable final FileStatusFilter filter){
		final List filtered = filter(filter);
		// Presized to the match count. The result holds one path per matching item, in filter
		// order, duplicates included.
		final Collection result = new ArrayList(filtered.size());
		for (final ItemDetail item : (List<ItemDetail>) filtered){
			result.add(item.getPath());
		}
		return result;
	}
}
