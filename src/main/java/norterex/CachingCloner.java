/*
 * Deep-clones a Persistable tree as ObjectCloner does, and also records which source object each
 * clone was built from. Child cloners made by copyTo share both the inherited clone cache and this
 * clone-to-source map, so after run() the map covers the root and every owned nested object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Клонирует объект и запоминает в кеше, из какого исходного объекта получен каждый клон.
 */
public final class CachingCloner extends ObjectCloner {
    /**
     * Maps each finished clone to its source. This is the reverse direction of the inherited
     * cache, which maps sources to clones.
     */
    private final CloneCache cloneSources;
    private final ExternalSource settings;

    public CachingCloner(@NotNull Persistable root,
                         @NotNull CloneCache cache,
                         @NotNull ClassIdentifierRegistry resolver,
                         @NotNull ExternalSource settings) throws DataException {
        super(root, resolver, settings);
        this.cloneSources = cache;
        this.settings = settings;
        // Runs only after cloneSources and settings are set, because reading the root calls
        // copyTo, which passes both fields on to child cloners.
        init();
    }

    /**
     * Used by copyTo for children: cache and context come from the parent, and cache2 is the
     * shared clone-to-source map.
     */
    private CachingCloner(@NotNull Persistable root,
                          CloneCache cache,
                          @NotNull WriteTracker context,
                          @NotNull ClassIdentifierRegistry resolver,
                          @NotNull CloneCache cache2,
                          @NotNull ExternalSource settings) {
        super(root, cache, context, resolver, settings);
        this.cloneSources = cache2;
        this.settings = settings;
    }

    @Override
    protected Object copyTo(@NotNull Persistable source) throws DataException {
        CachingCloner cloner = new CachingCloner(source, getCache(), getContext(), getResolver(), cloneSources, settings);
        cloner.init();
        return cloner;
    }

    @Override
    @NotNull
    protected Persistable buildResult() throws DataException {
        Persistable result = super.buildResult();
        // Запоминаем, из какого исходного объекта получен клон.
        cloneSources.put(result, getRoot());
        return result;
    }
}
