/*
 * Registry of LogModels for one top-level repository and its nested repositories, keyed by each
 * key's ref path. It also tracks the active repository, the latest root index snapshot and a
 * full-refresh flag. Each mutator changes state under lock and copies the listener list. After
 * releasing the lock it calls refresh on models it dropped and then notifies listeners, so
 * listeners can call back into the registry without deadlock.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelRegistry2 {
	private static final Logger2 logger = LoggerFactory.getLogger("norterex.log.model");
	private final Object lock;
	private final List<ModelListener2> listeners;
	private final Map<UnixPath, LogModel> models;
	private final File directory;
	private final ModelKey root;
	private final LogRootSettingsProvider context;
	private final RepositoryLocker graphInfo;
	private RepositoryModel activeSnapshot;
	private ModelKey activeRepo;
	private boolean fullRefresh;

	/**
	 * Follows getParent up to the topmost key, which becomes root. The directory and the initial
	 * active repository come from the given key, not from the root.
	 */
	public ModelRegistry2(@NotNull ModelKey repository, @NotNull LogRootSettingsProvider context) {
		this.lock = new Object();
		this.listeners = new ArrayList<>();
		this.models = new HashMap<>();
		this.graphInfo = new RepositoryLocker();
		ModelKey root = repository;
		while (true) {
			ModelKey parent = root.getParent();
			if (parent != null) {
				root = parent;
			} else {
				directory = repository.getDirectory();
				activeRepo = repository;
				this.root = root;
				this.context = context;
				return;
			}
		}
	}

	@NotNull
	public File getDirectory() {
		assert directory != null;
		return directory;
	}

	@NotNull
	public ModelKey getRoot() {
		assert root != null;
		return root;
	}

	@NotNull
	public ModelKey getActiveRepo() {
		ModelKey result;
		synchronized (lock) {
			result = activeRepo;
		}
		assert result != null;
		return result;
	}

	@Nullable
	public LogModel getActiveModel() {
		LogModel result;
		synchronized (lock) {
			result = activeRepo != null ? models.get(activeRepo.getRef()) : null;
		}
		return result;
	}

	@Nullable
	public LogModel getModel(@NotNull ModelKey key) {
		// Keys from another repository directory are rejected before the lookup.
		Assertions.check(key.getDirectory().equals(directory));
		LogModel result;
		synchronized (lock) {
			result = models.get(key.getRef());
		}
		return result;
	}

	@Nullable
	public LogModel findModel(@NotNull File file) {
		synchronized (lock) {
			for (LogModel model : models.values()) {
				if (model.getConfig().getDirectory().equals(file)) {
					return model;
				}
			}
		}
		return null;
	}

	@NotNull
	public Set<UnixPath> getModelKeys() {
		HashSet<UnixPath> result;
		synchronized (lock) {
			result = new HashSet<>(models.keySet());
		}
		assert result != null;
		return result;
	}

	@NotNull
	public Set<LogModel> getModels() {
		HashSet<LogModel> result;
		synchronized (lock) {
			result = new HashSet<>(models.values());
		}
		assert result != null;
		return result;
	}

	/**
	 * Registers the model under its ref and makes it active. If a different instance was
	 * registered under that ref, it is refreshed and reported as replaced, and the new one is
	 * reported as added. Activating the same instance again sends only onModelRefreshed and
	 * onChange.
	 */
	public void activate(@NotNull LogModel model) {
		ModelKey key = model.getRepository();
		Assertions.check(key.getDirectory().equals(directory));
		LogModel prev;
		List<ModelListener2> listeners;
		synchronized (lock) {
			if (!Objects.equals(activeRepo, key)) {
				logger.info("Activating model " + key.getRepositoryDirectory());
			}
			prev = models.put(key.getRef(), model);
			activeRepo = key;
			listeners = new ArrayList<>(this.listeners);
		}
		if (prev != null && prev != model) {
			prev.refresh(context);
			for (ModelListener2 listener : listeners) {
				listener.onModelReplaced(prev, this);
			}
		}
		if (prev == null || prev != model) {
			for (ModelListener2 listener : listeners) {
				listener.onModelAdded(model, this);
			}
		}
		for (ModelListener2 listener : listeners) {
			listener.onModelRefreshed(model, this);
		}
		for (ModelListener2 listener : listeners) {
			listener.onChange(this);
		}
	}

	public void removeModels(@NotNull ModelKey prefix) {
		if (!prefix.getDirectory().equals(directory)) {
			throw new RegistrationException(prefix.getDirectory() + "\n" + directory);
		}
		List<LogModel> unloaded = new ArrayList<>();
		List<ModelListener2> listeners;
		synchronized (lock) {
			UnixPath prefixRef = prefix.getRef();
			// Refs are sorted parent first and then reversed, so children go before parents. For
			// prefix a with refs a, a/b and a/b/c, the order is a/b/c, a/b, a, and a itself is
			// included.
			for (UnixPath ref : (List<UnixPath>) CollectionUtils.reversed(CollectionUtils.sortedCopy(models.keySet(), PathComparator.PARENT_FIRST))) {
				if (prefixRef.isSameOrAncestorOf(ref)) {
					LogModel removed = models.remove(ref);
					if (removed != null) {
						unloaded.add(removed);
					}
				}
			}
			listeners = new ArrayList<>(this.listeners);
		}
		// If nothing matched, no refresh or listener call happens.
		if (unloaded.isEmpty()) {
			return;
		}
		for (LogModel model : unloaded) {
			model.refresh(context);
			for (ModelListener2 listener : listeners) {
				listener.onModelReplaced(model, this);
			}
		}
		for (ModelListener2 listener : listeners) {
			listener.onChange(this);
		}
	}

	public void clear() {
		Collection<LogModel> unloaded;
		List<ModelListener2> listeners;
		synchronized (lock) {
			// The models are copied before the map is cleared, so each dropped model can still be
			// refreshed and reported after the lock is released.
			unloaded = new ArrayList<>(models.values());
			listeners = new ArrayList<>(this.listeners);
			models.clear();
		}
		if (unloaded.isEmpty()) {
			return;
		}
		for (LogModel model : unloaded) {
			model.refresh(context);
			for (ModelListener2 listener : listeners) {
				listener.onModelReplaced(model, this);
			}
		}
		for (ModelListener2 listener : listeners) {
			listener.onChange(this);
		}
	}

	@Nullable
	public RepositoryModel getActiveSnapshot() {
		synchronized (lock) {
			// While a full refresh is on, callers get a new empty snapshot at the root instead of
			// the recorded one.
			if (fullRefresh) {
				return new RepositoryModel(root, GitRepoSnapshot.createEmpty(directory, FS.DETECTED), ReachKind.NONE, ReachKind.NONE);
			}
			return activeSnapshot;
		}
	}

	public void addListener(@NotNull ModelListener2 listener) {
		synchronized (lock) {
			listeners.add(listener);
		}
	}

	public void removeListener(@NotNull ModelListener2 listener) {
		synchronized (lock) {
			listeners.remove(listener);
		}
	}

	public boolean containsModel(UnixPath i) {
		synchronized (lock) {
			return models.get(i) != null;
		}
	}

	/**
	 * Runs after a holder swaps in a new model. It drops registered models below the target that
	 * no submodule of its new model still covers. For example, with ref r, submodules {s} and
	 * registered r/s, r/s/t and r/x, both r/s and r/s/t are kept and r/x is unloaded.
	 */
	void handleModelUpdate(LogModel target) {
		List<LogModel> unloaded = new ArrayList<>();
		List<ModelListener2> listeners;
		synchronized (lock) {
			StatusModel baseModel = target.getModel();
			UnixPath ref = baseModel.getKey().getRef();
			Set<UnixPath> allSubRefs = new HashSet<>();
			for (UnixPath subRef : (Set<UnixPath>) baseModel.getSubmodules()) {
				allSubRefs.add(UnixPath.join(ref, subRef));
			}
			// Drop models below this repository that are no longer reachable through one of its submodules.
			Set<UnixPath> prefixes = new HashSet<>();
			for (UnixPath path : models.keySet()) {
				if (ref.isAncestorOf(path)) {
					prefixes.add(path);
				}
			}
			for (UnixPath subRef : allSubRefs) {
				prefixes.remove(subRef);
				// Iterates over a copy because prefixes is modified inside the loop.
				for (UnixPath prefix : new HashSet<>(prefixes)) {
					if (subRef.isAncestorOf(prefix)) {
						prefixes.remove(prefix);
					}
				}
			}
			for (UnixPath prefix : prefixes) {
				LogModel removed = models.remove(prefix);
				if (removed != null) {
					unloaded.add(removed);
				}
			}
			// Only an update of the root repository records the active snapshot.
			if (ref.isRoot()) {
				activeSnapshot = baseModel.getIndexModel();
			}
			listeners = new ArrayList<>(this.listeners);
		}
		for (LogModel model : unloaded) {
			model.refresh(context);
			for (ModelListener2 listener : listeners) {
				listener.onModelReplaced(model, this);
			}
		}
		for (ModelListener2 listener : listeners) {
			listener.onModelUpdated(target, this);
		}
		for (ModelListener2 listener : listeners) {
			listener.onChange(this);
		}
	}

	/**
	 * Reached from ModelMapLookup when a refresh finishes. It sends onModelReloaded and then
	 * onChange, without touching registry state.
	 */
	void notifyModelChanged(LogModel target) {
		List<ModelListener2> listeners;
		synchronized (lock) {
			listeners = new ArrayList<>(this.listeners);
		}

		for (ModelListener2 listener : listeners) {
			listener.onModelReloaded(target, this);
		}
		for (ModelListener2 listener : listeners) {
			listener.onChange(this);
		}
	}

	public boolean isInDirectory(ModelKey key) {
		return directory.equals(key.getDirectory());
	}

	public void setFullRefresh(boolean refresh) {
		List<ModelListener2> listeners;
		synchronized (lock) {
			// Setting the flag to its current value returns early, so listeners hear only real
			// changes.
			if (refresh == fullRefresh) {
				return;
			}
			fullRefresh = refresh;
			listeners = new ArrayList<>(this.listeners);
		}
		for (ModelListener2 listener : listeners) {
			listener.onChange(this);
		}
	}

	@NotNull
	public RepositoryLocker getGraphInfo() {
		// The field is final and set in the constructor, so it is read without the lock.
		RepositoryLocker result = graphInfo;
		assert result != null;
		return result;
	}
}
