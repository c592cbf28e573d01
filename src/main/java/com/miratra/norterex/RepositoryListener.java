/*
 * Requests an unconditional garbage collection when an update to the repository map leaves no
 * repository visible; every other repository event is ignored.
 */
package com.miratra.norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.Repository;
import norterex.RepositoryStoreListener;
import norterex.RepositoryNode4;

final class RepositoryListener implements RepositoryStoreListener {
	final MemoryMonitor monitor;

	RepositoryListener(MemoryMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onMapChanged(@NotNull Map map) {
        // Starts true, so an empty map also counts as all closed. Keys {A hidden, B visible} give
        // false and no collection, while {A hidden} or {} give true.
        boolean allClosed = true;
        for (Repository repository : (Set<Repository>) map.keySet()) {
            allClosed &= !repository.isVisible();
        }
        if (allClosed) {
            this.monitor.scheduleGc(true, "repository-closed", true);
        }
    }

    @Override
    public void onAdded(@NotNull RepositoryNode4 node) {

    }

    @Override
    public void onRemoved(@NotNull RepositoryNode4 node) {

    }

    @Override
    public void onSetsChanged(@NotNull Set activateRepositories, @NotNull Set openRepositories, @NotNull Set visibleRepositories) {

    }

    @Override
    public void onRepositoryChanged(@NotNull Repository repository, boolean structureChanged) {

    }
}
