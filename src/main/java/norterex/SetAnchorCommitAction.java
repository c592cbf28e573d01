/*
 * UI action that replaces the graph model's selected refs with the refs of every selected item and
 * then refreshes the model. Its enabled state is recomputed at construction, on each filter change
 * and on each selection change. It is visible only when the unwrapped colour provider is a
 * GraphColorizer.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static norterex.NullChecks.checkNotNull;

final class SetAnchorCommitAction extends UiAction {

	private final GitLogGraph	model;


	public SetAnchorCommitAction(@NotNull final GitLogGraph model) {
		this.model = model;

		model.addFilter((DateChangeListener)newPanel -> {
			refreshEnabled();
		});

		model.addSelectionListener(this::refreshEnabled);

		refreshEnabled();
	}


	@Override
	protected boolean canEnable() {
		GraphConsumer colorProvider = ColorProviderWrapper.unwrap(model.getColorProvider());
		if (!(colorProvider instanceof GraphColorizer)) {
			return false;
		}

    	List<ItemDetails> selection = model.getSelection();

		// The flag stays false for an empty selection, so an empty selection disables the action.
		// Any item without a ref also disables it.
		boolean areAllSelectedNodesLoaded = false;
		for (ItemDetails node : selection) {
			if (node.getRef() == null) {
				return false;
			}
			areAllSelectedNodesLoaded = true;
		}
		return areAllSelectedNodesLoaded;
	}


	@Override
	protected void executeAction() {
		List<FileConflictInfo> refs = new ArrayList<>();
		for (ItemDetails n : (List<ItemDetails>) model.getSelection()) {
			// Every selected item's ref is collected in selection order, and each one goes through
			// checkNotNull.
			refs.add(checkNotNull(n.getRef()));
		}
		// The current selected ref's key is kept, and only its items are replaced with the
		// collected refs.
		model.setSelectedRef(new KeyedItems(model.getSelectedRef().getKey(), refs));
		model.refresh();
	}


	@Override
	public boolean isVisible() {
		return ColorProviderWrapper.unwrap(model.getColorProvider()) instanceof GraphColorizer;
	}
}
