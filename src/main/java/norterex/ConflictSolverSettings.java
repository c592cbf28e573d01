/*
 * Keeps the list of per-path conflict solver configurations and persists it under the key
 * conflictSolvers. getSolver returns the first entry whose matches accepts the case-normalized
 * path. When the stored list comes back empty, readFrom falls back to two single-value keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ConflictSolverSettings implements Persistable {
    private final ObservableItemList solvers;

    public ConflictSolverSettings() {
        this.solvers = new ObservableItemList();
        // A new instance starts with one default configuration.
        this.solvers.add(new ConflictSolverConfig());
    }

    ObservableItemList getSolvers() {
        return this.solvers;
    }

    @NotNull
    public ConflictSolverConfig getSolver(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Entries are tried in list order, so an earlier entry wins when several match.
        String normalizedPath = PathUtils.normalizeCase(path);
        for (ConflictSolverConfig item : (Iterable<ConflictSolverConfig>) this.solvers) {
            if (item.matches(normalizedPath)) {
                if (item == null) {
                    throw new IllegalStateException(String.format("@NotNull method must not return null"));
                }
                return item;
            }
        }
        // With no match, a new default configuration is returned without being added to the list,
        // so writeTo never saves it.
        ConflictSolverConfig solver = new ConflictSolverConfig();
        if (solver == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return solver;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        writer.putList("conflictSolvers", this.solvers);
    }

    @Override
    public void readFrom(@NotNull ValueReader data) throws DataException {
        if (data == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        data.getList("conflictSolvers", this.solvers);
        // With nothing under conflictSolvers, one entry is built from useExternalConflictSolver
        // and fileStarter. If the boolean is absent, the list stays empty and fileStarter is not
        // used.
        if (this.solvers.isEmpty()) {
            Boolean useExternal = data.getBoolean("useExternalConflictSolver", (Boolean) null);
            ToolCommand cmd = (ToolCommand) data.getPersistable("fileStarter", (Persistable) null);
            if (useExternal != null) {
                this.solvers.add(ConflictSolverConfig.create(useExternal.booleanValue(), cmd));
            }

        }
    }
}
