/*
 * Persistable wrapper around one CompareEditorSettings that is created lazily on first access.
 * register must add both types to a registry before stored settings can be turned back into
 * objects, and createCloneSession does this on a fresh registry. applyTo and writeTo both go
 * through getCompareSettings, so neither of them meets a null field.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeSettings implements Persistable, SettingsConsumer {
    private CompareEditorSettings compareSettings;

    @NotNull
    public static CloneSession createCloneSession(@NotNull MergeSettings paramMergeSettings) {
        // A new registry is built on each call, so every session gets its own registrations.
        DefaultRegistry localDefaultRegistry = new DefaultRegistry();
        MergeSettings.register(localDefaultRegistry);
        CloneSession localCloneSession = new CloneSession(paramMergeSettings, localDefaultRegistry);
        return localCloneSession;
    }

    public static void register(DefaultRegistry paramDefaultRegistry) {
        CompareEditorSettings.register(paramDefaultRegistry);
        // CompareEditorSettings is registered first. MergeSettings follows under the name
        // MergeSettings, with a factory that calls the no-argument constructor.
        paramDefaultRegistry.register("MergeSettings", MergeSettings.class, () -> new MergeSettings());
    }

    @Override
    public void applyTo(@NotNull SettingsHost paramSettingsHost) {
        getCompareSettings().applyTo(paramSettingsHost);
    }

    @NotNull
    public CompareEditorSettings getCompareSettings() {
        // Lazy creation covers instances made by the registry factory or the constructor before
        // any readFrom has run.
        if (this.compareSettings == null)
            this.compareSettings = new CompareEditorSettings();
        CompareEditorSettings localCompareEditorSettings = this.compareSettings;
        return localCompareEditorSettings;
    }

    @Override
    public void writeTo(@NotNull ValueWriter paramValueWriter)
            throws DataException {
        paramValueWriter.putPersistable("compareSettings", getCompareSettings());
    }

    @Override
    public void readFrom(@NotNull ValueReader paramValueReader)
            throws DataException {
        // Reads the nested entry with null as its default. A stored object that is not a
        // CompareEditorSettings makes the cast throw ClassCastException.
        this.compareSettings = ((CompareEditorSettings) paramValueReader.getPersistable("compareSettings", (Persistable) null));
        // Older data stores the compare settings inline instead of as a nested entry.
        if (this.compareSettings == null) {
            this.compareSettings = new CompareEditorSettings();
            this.compareSettings.readFrom(paramValueReader);
        }
    }
}
