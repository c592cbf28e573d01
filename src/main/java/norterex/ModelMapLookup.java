package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passed to the refresher as its view of models: it maps keys to the holders collected by
 * LogModel. Reads happen under the model's lock, changes go through each holder's checked swap,
 * and the end of a refresh is reported to the registry as a reload.
 */
class ModelMapLookup implements ModelCallback {
	final Map<ModelKey, ModelHolder> holders;
	final LogModel model;

	ModelMapLookup(LogModel model, Map<ModelKey, ModelHolder> holders) {
		this.model = model;
		this.holders = holders;
	}

	@Override
	@Nullable
	public StatusModel lookup(@NotNull ModelKey repository) {
		StatusModel result;
		synchronized (model.lock) {
			ModelHolder holder = holders.get(repository);
			result = holder != null ? holder.model : null;
			LogModel.logger.debug(() -> "WT Model " + StatusModel.describe(result) + " retrieved from holder " + (holder != null ? Debug.describe(holder) : "<null>") + " [" + Debug.threadInfo() + "]");
		}
		return result;
	}

	@Override
	public void onModelChanged(@NotNull ModelKey repository, @Nullable StatusModel expected, @NotNull StatusModel value) {
		ModelHolder holder;
		synchronized (model.lock) {
			// A key that was not collected is rejected by the not-null check, so the refresher can
			// change only repositories in this chain.
			holder = Assertions.checkNotNull(holders.get(repository));
		}
		// Called outside the lock because setCurrent takes the lock itself and may then call into
		// the registry.
		holder.setCurrent(expected, value);
	}

	@Override
	public void onRefreshFinished() {
		model.modelRegistry.notifyModelChanged(model);
	}
}
