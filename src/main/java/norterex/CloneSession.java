/*
 * Clones one source object on demand and can later write the clone's state back into the original
 * objects. getResult runs a CachingCloner once and keeps the result, filling a clone-to-source
 * map. save runs a RestoringCloner over that result, and it uses the map to take the originals as
 * targets instead of creating new instances. The map is kept between save calls, and save does
 * nothing while no clone exists.
 */
package norterex;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Запоминает соответствие объектов Persistable
 * <p>
 * Потоконебезопасный
 */
public final class CloneSession {
    /**
     * Clone-to-source map, filled by getResult and read by every save.
     */
    private final CloneCache cache;

    private final Persistable root;
    private final ClassIdentifierRegistry resolver;
    private final ClassIdentifierRegistry fallbackResolver;
    private final ExternalSource settings;
    private Persistable result;

    public CloneSession(@NotNull Persistable root,
                        @NotNull ClassIdentifierRegistry resolver) {
        // Without a separate fallback resolver, the same resolver also creates new objects during
        // save.
        this(root, resolver, resolver, DelegatingExternalObjects.EMPTY);
    }

    public CloneSession(@NotNull Persistable root,
                        @NotNull ClassIdentifierRegistry resolver,
                        @NotNull ExternalSource settings) {
        this(root, resolver, resolver, settings);
    }

    public CloneSession(@NotNull Persistable root,
                        @NotNull ClassIdentifierRegistry resolver,
                        @NotNull ClassIdentifierRegistry fallbackResolver,
                        @NotNull ExternalSource settings) {
        this.cache = new CloneCache(new HashMap<>());
        this.root = root;
        this.resolver = resolver;
        this.fallbackResolver = fallbackResolver;
        this.settings = settings;
    }

    /**
     * Создает клона (кеш очищается)
     */
    @NotNull
    public Persistable getResult() {
        // Only the first successful call clones; later calls return the same clone even if the
        // source has changed since.
        if (result == null) {
            cache.clear();
            try {
                result = new CachingCloner(root, cache, resolver, settings).run();
            } catch (DataException e) {
                Assertions.exception(e);
                ReportedError.fail(e.getMessage());
            }
        }
        //noinspection ConstantConditions
        return result;
    }

    /**
     * Сохраняет данные в клона. Кеш не сбрасывается.
     */
    public void save() {
        if (result == null) {
            return;
        }
        try {
            new RestoringCloner(result, fallbackResolver, settings, cache).run();
        } catch (DataException e) {
            Assertions.exception(e);
            ReportedError.fail(e.getMessage());
        }
    }
}
