/*
 * Reacts to registry locations coming and going in the log view. An added location is opened, and
 * a removed one is unregistered from the tree model. Both callbacks must run on the SWT thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LocationListener implements LocationChangeListener {
    final LogView4 owner;

    LocationListener(LogView4 logView4) {
        this.owner = logView4;
    }

    @Override
    public void onLocationAdded(@NotNull ModelRegistry2 modelRegistry2) {
        UiThread.checkSwtThread();
        TextSource2 selection = null;
        ResultPair mode = ResultPair.EMPTY;
        // A pending open request is used only when it targets this registry's active repository.
        // Otherwise the open starts with no selection and the empty mode.
        if (this.owner.openRequest == null || !modelRegistry2.getActiveRepo().equals(this.owner.openRequest.location)) {
            // Only a mismatched request that carries a non-empty mode is logged as discarded.
            if (!(this.owner.openRequest == null || this.owner.openRequest.mode == ResultPair.EMPTY)) {
                LogView4.LOG.info("Resetting startup configuration (currentLocation=" + modelRegistry2.getActiveRepo() + ";openingLocation=" + this.owner.openRequest.location + ")");
            }
        } else {
            selection = this.owner.openRequest.selection;
            mode = this.owner.openRequest.mode;
        }
        // Cleared on both paths, so the first added location consumes any pending request.
        this.owner.openRequest = null;
        this.owner.busyState.schedule(this.owner.createOpenTask(modelRegistry2, modelRegistry2.getActiveRepo(), selection, mode, false));
    }

    @Override
    public void onLocationRemoved(@NotNull ModelRegistry2 modelRegistry2) {
        UiThread.checkSwtThread();
        this.owner.treeModel.unregisterModel(modelRegistry2);
    }
}
