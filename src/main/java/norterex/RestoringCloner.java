/*
 * Copies the state of a cloned tree back into the objects it was cloned from. It runs the
 * ObjectCloner passes with the clone as root, but createInstance looks each object up in a
 * clone-to-source map and returns the original, so readFrom overwrites the original. Objects with
 * no entry, such as ones added to the clone, get a new instance from the resolver.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Записывает данные в ранее созданные клоны, беря их из кеша.
 */
public final class RestoringCloner extends ObjectCloner {
    private final CloneCache cloneSources;
    private final ExternalSource settings;

    public RestoringCloner(@NotNull Persistable root,
                           @NotNull ClassIdentifierRegistry fallbackResolver,
                           @NotNull ExternalSource settings,
                           CloneCache cache3) throws DataException {
        super(root, fallbackResolver, settings);
        this.cloneSources = cache3;
        this.settings = settings;
        // Called last, because reading the root calls copyTo, which passes cloneSources and
        // settings to the children.
        init();
    }

    private RestoringCloner(@NotNull Persistable source,
                            CloneCache cache,
                            @NotNull WriteTracker context,
                            @NotNull ClassIdentifierRegistry resolver,
                            @NotNull ExternalSource settings,
                            @NotNull CloneCache cache3) {
        super(source, cache, context, resolver, settings);
        this.cloneSources = cache3;
        this.settings = settings;
    }

    @Override
    protected Object copyTo(@NotNull Persistable source) throws DataException {
        // Children get the same cloneSources so nested clones also map back to their sources.
        RestoringCloner cloner = new RestoringCloner(source, getCache(), getContext(), getResolver(), settings, cloneSources);
        cloner.init();
        return cloner;
    }

    @Override
    protected Persistable createInstance() throws DataException {
        Persistable result = (Persistable) cloneSources.get(getRoot());
        if (result != null) {
            return result;
        }
        return super.createInstance();
    }
}
