/*
 * Builds the details provider for a new log. It resets the model's ref holder and, when a filter
 * spec applies, attaches a freshly built status model to the holder.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class LogUpdater implements HistoryUpdater {
    private final LogModel model;
    private final WtIndexSettings settings;

    public LogUpdater(LogModel model, WtIndexSettings settings) {
        this.model = model;
        this.settings = settings;
    }

    @Override
    @NotNull
    public DetailsProvider updateForNewLog(@NotNull LogUpdateRequest logUpdateRequest, @NotNull CancelToken cancelToken) throws TaskCancelledException {
        CommitFilterSpec commitFilterSpec = (CommitFilterSpec) logUpdateRequest.getState();
        CurrentRefHolder pending = this.model.resetHolder();
        // Skipped when there is no spec, or when the spec includes everything and the index mode
        // is not on-demand. In on-demand mode an include-all spec is still processed.
        if (!(commitFilterSpec == null || (this.settings.getMode() != WtIndexMode.ondemand && commitFilterSpec.includeAll))) {
            Collection collection = commitFilterSpec.filters;
            // An empty filter collection leaves the holder as it was after the reset.
            if (collection.size() > 0) {
                StatusModel statusModel = this.model.buildModel(logUpdateRequest.getRepo(), logUpdateRequest.getRefs(), collection, this.model.getModel(), cancelToken);
                // Passes the holder's current value back unchanged, together with the new status
                // model.
                pending.setCurrent(pending.getCurrent(), statusModel);
            }
        }
        ReferenceDetailsProvider provider = new ReferenceDetailsProvider(pending, this.settings);
        return provider;
    }
}
