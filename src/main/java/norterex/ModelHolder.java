/*
 * Holds the current StatusModel of one LogModel and replaces it only when the caller's expected
 * old model matches the stored one. An update is ignored if the new model is already stored or if
 * this holder has been superseded by resetHolder. After a successful swap it notifies the registry
 * outside the lock. Reads and swaps use the lock of the owning LogModel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModelHolder implements CurrentRefHolder {
	private final Object lock;
	final WtIndexSettings loader;
	private final LogModel owner;
	private final ModelRegistry2 registry;
	StatusModel model;
	/**
	 * Set from whether updateCount was still zero when an update matched. While true, a later
	 * update from an outdated model is dropped with a warning instead of being handled as an
	 * error.
	 */
	private boolean justBuilt;
	private int updateCount;

	public ModelHolder(StatusModel model, Object lock, WtIndexSettings loader, LogModel owner, ModelRegistry2 registry) {
		this.model = model;
		this.lock = lock;
		this.loader = loader;
		this.owner = owner;
		this.registry = registry;
		LogModel.logger.debug(() -> "WT Model Holder " + Debug.describe(this) + " created for " + model.getRepositoryDirectory() + " with initial model " + StatusModel.describe(model));
	}

	@Override
	public void setCurrent(@Nullable StatusModel oldModel, @NotNull StatusModel newModel) {
		synchronized (lock) {
			if (this.model == newModel) {
				return;
			}
			// A holder replaced by resetHolder silently ignores updates that are still arriving
			// for it.
			boolean isCurrent = this == owner.holder;
			if (!isCurrent) {
				return;
			}
			boolean firstUpdate = updateCount == 0;
			LogModel.logger.debug(() -> "WT Model " + newModel.getRepositoryDirectory() + " updated (#" + ++updateCount + ") to " + StatusModel.describe(newModel) + " in holder " + Debug.describe(this) + " from " + StatusModel.describe(oldModel) + " [" + Debug.threadInfo() + "]");
			// The expected model matches, so newModel is swapped in. Any mismatch falls through to
			// one of the two branches below and leaves the model unchanged.
			if (oldModel == this.model) {
				justBuilt = firstUpdate;
				this.model = newModel;
			} else if (justBuilt) {
				LogModel.logger.warn("Update of " + newModel.getRepositoryDirectory() + " from outdated model ignored (immediately after building the graph).");
				return;
			} else {
				if (LogModel.areAssertionsEnabled()) {
					throw new RegistrationException(StatusModel.describe(this.model));
				} else {
					LogModel.logger.error("Update of " + newModel.getRepositoryDirectory() + " from outdated model unexpected, ignored.");
					return;
				}
			}
		}
		// Reached only after a swap, and called outside the lock, so the registry's own lock and
		// its listeners never run while this lock is held.
		registry.handleModelUpdate(owner);
	}

	@Override
	@NotNull
	public StatusModel getCurrent() {
		StatusModel result;
		synchronized (lock) {
			result = model;
		}
		assert result != null;
		return result;
	}
}
