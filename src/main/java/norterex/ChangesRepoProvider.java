/*
 * The abstract view labelled "Changes" turns each value into a preview content source: subclasses
 * supply a label and a RepoContentSource, and this class wraps that source in a ContentsReader.
 * The reader gets the session factory and item factory set by attach, so both are null until
 * attach has run. The view registers itself as its own listener, and every event it receives
 * refreshes the view.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies contents for the changes view.
 */
public abstract class ChangesRepoProvider extends AbstractLabelledView implements DateChangeListener, PathListener {

    private final BinaryFileDetector settings;
    private SessionFactory store;
    private ItemFactory refresher;

    protected ChangesRepoProvider(@NotNull CompareEditorSettings editorSettings, @NotNull PaneHost eventBus,
            @NotNull BinaryFileDetector detector) {
        super("Changes", editorSettings, eventBus);
        this.settings = detector;
        addListener(this);
    }

    @Override
    protected abstract String labelFor(Object value);

    @NotNull
    protected abstract RepoContentSource createSource(@NotNull Object value);

    @Override
    public final void event(@NotNull Set changes) {
        getView().refresh();
    }

    @NotNull
    @Override
    protected final PreviewContentSource createContentSource(@NotNull Object value) {
        RepoContentSource source = createSource(value);
        return new ContentsReader(source, store, refresher, settings);
    }

    public final void attach(@NotNull SessionFactory sessions, @NotNull ItemFactory refresher) {
        // attach can run only once; a second call fails these checks because the fields are
        // already set.
        Assertions.check(this.store == null);
        Assertions.check(this.refresher == null);
        this.store = sessions;
        this.refresher = refresher;
    }
}
