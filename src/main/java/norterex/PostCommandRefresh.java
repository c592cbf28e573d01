package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finishes a command of a {@link RefreshCommand2}: the file models that were put on hold before
 * the command resume watching, and each gets one refresh with the changes its monitors saw
 * meanwhile plus the paths the command reported under its repositories.
 */
final class PostCommandRefresh implements RefreshFinisher {
    private final RefreshCommand2 owner;
    /**
     * Every tracked repository of every model, by its key.
     */
    private final FileSet refMap;
    /**
     * The models put on hold for this command.
     */
    private final List items;

    PostCommandRefresh(@NotNull RefreshCommand2 owner, @NotNull FileSet refMap, @NotNull List items) {
        this.owner = owner;
        this.refMap = refMap;
        this.items = items;
    }

    /**
     * A reported change is taken when it is flagged for auto refresh, or for every change when the
     * model has no monitors that could have seen it.
     */
    @Override
    public void finish(FileSet files, ProgressMonitor monitor, CancelToken cancelToken) {
        Map<FileModel, Set> filtersByModel = new LinkedHashMap<>();
        Set<FileModel> unmonitored = new HashSet<>();
        for (FileModel model : (List<FileModel>) this.items) {
            Set filters = new HashSet();
            // Resumes the model's monitors and takes the changes they queued during the command.
            Set pending = this.owner.refTracker.collectPaths(model);
            if (pending != null) {
                filters.addAll(pending);
            } else {
                unmonitored.add(model);
            }
            filtersByModel.put(model, filters);
        }

        for (Object key : this.refMap.keySet()) {
            for (ActionTarget target : (Set<ActionTarget>) this.refMap.get(key)) {
                FileModel model = target.getParentKind();
                Set filters = filtersByModel.get(model);
                if (filters == null) {
                    continue;
                }
                for (PathRefreshRequest change : (Collection<PathRefreshRequest>) files.get(target.getDirectory())) {
                    if (change.isAutoRefresh() || unmonitored.contains(model)) {
                        filters.add(new ScanFilter(target.resolveNode(change.getCommand()), change.getState()));
                    }
                }
            }
        }

        for (Map.Entry<FileModel, Set> entry : filtersByModel.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                this.owner.state.onItemsAdded(entry.getKey(), entry.getValue());
            }
        }
    }
}
