/*
 * Persisted per-repository log settings in three parts: root settings, a filter configuration and
 * a shown-branch filter configuration. The first two are created on first access through their
 * getters. The shown-branch filter has no accessor here and is only written and read back. Both
 * writeTo and readFrom use the raw fields, so parts never accessed are written as null and current
 * objects act as fallbacks on read.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettings
        implements ItemSource, Persistable {

    private LogRootSettings rootSettings;
    private FilterState filterConfiguration;
    private FilterState shownBranchFilterConfiguration;

    @Override
    public FilterState getItems() {
        // Created on first use and then reused, so callers share one FilterState.
        if (filterConfiguration == null) {
            filterConfiguration = new FilterState();
        }
        return filterConfiguration;
    }

    /**
     * Same lazy pattern; RootConfig.getRootSettings reaches the root settings through this method.
     */
    public LogRootSettings getRootSettings() {
        if (this.rootSettings == null) {
            this.rootSettings = new LogRootSettings();
        }
        return this.rootSettings;
    }

    @Override
    public void writeTo(@NotNull ValueWriter paramValueWriter)
            throws DataException {
        if (paramValueWriter == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        // Fields are written as they stand, so any part not yet created is passed as null.
        paramValueWriter.putPersistable("rootSettings", this.rootSettings);
        paramValueWriter.putPersistable("filterConfiguration", this.filterConfiguration);
        paramValueWriter
                .putPersistable("shownBranchFilterConfiguration", this.shownBranchFilterConfiguration);
    }

    @Override
    public void readFrom(@NotNull ValueReader paramValueReader)
            throws DataException {
        if (paramValueReader == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        // Each part is restored with its current object, possibly null, as the fallback.
        this.rootSettings = ((LogRootSettings) paramValueReader
                .getPersistable("rootSettings", this.rootSettings));
        filterConfiguration = ((FilterState) paramValueReader
                .getPersistable("filterConfiguration", filterConfiguration));
        shownBranchFilterConfiguration = ((FilterState) paramValueReader
                .getPersistable("shownBranchFilterConfiguration", shownBranchFilterConfiguration));
    }
}
