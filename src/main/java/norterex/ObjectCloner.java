/*
 * Clones a tree in two passes over a recorded copy of its state. First, init lets the root write
 * itself through the put methods: owned values from putPersistable and putList become child
 * cloners built by copyTo, while references and string collections are stored as given. Then run
 * clears the shared source-to-clone cache, creates an empty instance for every cloner in the tree,
 * and only afterwards lets each instance read its fields back. As a result, references into the
 * tree resolve to clones, while objects outside the tree stay shared.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a deep recursive clone of any Persistable.
 *
 * <p>
 * Not thread-safe.
 * One Cloner for one object tree - no reuse.
 */
public class ObjectCloner extends TypedSettings {
    private final Persistable root;
    private final CloneCache cache;
    private final WriteTracker context;
    private final ClassIdentifierRegistry resolver;
    /**
     * The external objects this cloner was made with; child cloners get the same.
     */
    private final ExternalSource settings;
    private boolean initiated;

    protected ObjectCloner(@NotNull Persistable root,
                           @NotNull ClassIdentifierRegistry resolver,
                           @NotNull ExternalSource settings) {
        this(root, null, new WriteTracker(), resolver, settings);
    }

    protected ObjectCloner(@NotNull Persistable root,
                           CloneCache cache,
                           @NotNull WriteTracker context,
                           @NotNull ClassIdentifierRegistry resolver,
                           @NotNull ExternalSource settings) {
        super(settings);
        this.root = root;
        this.context = context;
        this.resolver = resolver;
        this.settings = settings;
        // The tracker is shared with child cloners, so each child resets it to its own root when
        // constructed.
        this.context.reset(root);

        // A null cache marks a top-level cloner; copyTo hands children the parent's cache.
        if (cache == null) {
            cache = new CloneCache(new HashMap<>());
        }
        this.cache = cache;
    }

    @NotNull
    public static Persistable cloneWith(@NotNull Persistable source,
                                        @NotNull ClassIdentifierRegistry resolver) {
        try {
            ObjectCloner cloner = new ObjectCloner(source, resolver, DelegatingExternalObjects.EMPTY);
            cloner.init();
            //noinspection ConstantConditions
            return cloner.run();
        } catch (DataException e) {
            // Any DataException from reading or cloning is rethrown unchecked as ReportedError.
            throw new ReportedError(e);
        }
    }

    @Override
    protected Persistable readSettingValue(String key) throws DataException {
        return toRef(getValue(key, Object.class));
    }

    @Override
    protected Persistable readPersistable(String key) throws DataException {
        return toRef(getValue(key, Object.class));
    }

    @Override
    @Nullable
    protected Collection readCollection(String key, ObjectFilter filter) throws DataException {
        // With a WriteFilter, each element goes through toRef and is mapped to its clone. With any
        // other filter, elements are only checked with accepts and returned as stored, and the
        // first rejected element fails with DataException.
        @SuppressWarnings("unchecked")
        Collection<?> result = (Collection<?>) getValue(key, Collection.class);
        if (result == null) {
            return null;
        }
        Collection<Object> roots = new ArrayList<Object>(result.size());
        if (filter instanceof WriteFilter) {
            for (Object object : result) {
                roots.add(toRef(object));
            }
        } else {
            for (Object it : result) {
                if (!filter.accepts(it)) {
                    throw new DataException("Object '" + it + "' is not compatible to " + filter.toString());
                }
            }
            roots.addAll(result);
        }
        return roots;
    }

    @Override
    public void putCollection(String key, Collection value) throws DataException {
        //noinspection unchecked
        context.writeAll(value, ValueTypes.STRING);
        putValue(key, value != null ? new ArrayList(value) : null);
    }

    @Override
    public void putList(String key, Collection value) throws DataException {
        //noinspection unchecked
        context.writeAll(value, ValueTypes.OBJECT);
        if (value == null) {
            putValue(key, null);
            return;
        }
        // Each element becomes a child cloner, so list members are deep-cloned.
        Collection<Object> result = new ArrayList<Object>(value.size());
        //noinspection unchecked
        for (Persistable element : (Collection<Persistable>) value) {
            result.add(writeValue(element, ValueTypes.OBJECT));
        }
        putValue(key, result);
    }

    @Override
    public void putSet(String key, Collection value) throws DataException {
        //noinspection unchecked
        context.writeAll(value, ValueTypes.REFERENCE);
        if (value == null) {
            putValue(key, null);
            return;
        }
        // Elements are stored as the source objects themselves and are mapped to clones only when
        // read back through toRef.
        Collection<Object> result = new ArrayList<Object>();
        //noinspection unchecked
        for (Persistable element : (Collection<Persistable>) value) {
            result.add(writeValue(element, ValueTypes.REFERENCE));
        }
        putValue(key, result);
    }

    @Override
    public void putPersistable(String key, Persistable value) throws DataException {
        context.write(value, ValueTypes.OBJECT);
        putValue(key, writeValue(value, ValueTypes.OBJECT));
    }

    @Override
    public void putNullablePersistable(String key, Persistable value) throws DataException {
        context.write(value, ValueTypes.REFERENCE);
        // Stored as the source object; when read back, it becomes its clone if it is part of the
        // tree.
        putValue(key, writeValue(value, ValueTypes.REFERENCE));
    }

    @NotNull
    protected final ClassIdentifierRegistry getResolver() {
        return resolver;
    }

    @NotNull
    protected final Persistable getRoot() {
        return root;
    }

    @NotNull
    public final Persistable run() throws DataException {
        // Must follow init, since registerNested walks the values recorded there. Every instance
        // is created before buildResult reads any field, so a reference to an object read later
        // still finds its clone.
        cache.clear();
        registerNested();
        return buildResult();
    }

    protected final CloneCache getCache() {
        return cache;
    }

    @NotNull
    protected final WriteTracker getContext() {
        return context;
    }

    /**
     * Initialize cloner. This method reads the source object, thus must be called strictly once.
     */
    protected final void init() throws DataException {
        if (initiated) {
            Assertions.error("Cloner must be initialized only once.");
            return;
        }
        initiated = true;
        // let the root write its state into this cloner
        root.writeTo(this);
    }

    @NotNull
    protected Persistable buildResult() throws DataException {
        // registerNested put the root's new instance here. Getting the root itself back means
        // nothing was registered, and readFrom would then write into the source.
        Persistable result = (Persistable) resolveCached(root);
        if (result == root) {
            throw new DataException("Internal error.");
        }
        try {
            // Runtime failures inside readFrom are wrapped, so callers see only DataException.
            result.readFrom(this);
        } catch (RuntimeException e) {
            throw new DataException(e);
        }
        return result;
    }

    protected Persistable createInstance() throws DataException {
        // Creates a fresh object of the class the resolver identifies for the root;
        // RestoringCloner overrides this to reuse an existing object.
        String className = resolver.identify(root);
        return resolver.create(className);
    }

    protected Object copyTo(@NotNull Persistable source) throws DataException {
        // The child shares cache, context, resolver and settings, and reads its source at once, so
        // the whole owned subtree is recorded during the parent's init.
        ObjectCloner cloner = new ObjectCloner(source, cache, context, resolver, settings);
        cloner.init();
        return cloner;
    }

    private Persistable cloneChild(ObjectCloner child) throws DataException {
        return child.buildResult();
    }

    private Object resolveCached(Object source) {
        Object result = cache.get(source);
        return result != null ? result : source;
    }

    // Заранее создаёт экземпляры для корня и всех вложенных клонеров, чтобы ссылки указывали на клоны.
    private void registerNested() throws DataException {
        cache.put(root, createInstance());
        List stack = new LinkedList();
        // Example: a root holding an owned x and a list of owned y and z stores a cloner for x and
        // a list of cloners. The loop registers x, then flattens the list to register y and z,
        // each recursing into its own values.
        stack.addAll(getValue());
        while (stack.size() > 0) {
            Object next = stack.remove(0);
            if (next instanceof ObjectCloner) {
                ((ObjectCloner) next).registerNested();
                continue;
            }
            if (next instanceof Collection) {
                stack.addAll((Collection) next);
            }
        }
    }

    @Nullable
    private Persistable toRef(Object element) throws DataException {
        if (element == null) {
            return null;
        }
        if (element instanceof ObjectCloner) {
            // Building the child reads its fields into the instance registered for it earlier.
            return cloneChild((ObjectCloner) element);
        }
        if (element instanceof Persistable) {
            return (Persistable) resolveCached(element);
        }
        throw new DataException("Invalid element type '" + element.getClass() + "' encountered.");
    }

    @Nullable
    private Object writeValue(Persistable source,
                              WriteFilter filter) throws DataException {
        if (source == null) {
            return null;
        }
        if (filter == ValueTypes.OBJECT) {
            // Only owned values get a child cloner; references are kept so toRef can map them
            // through the cache later.
            return copyTo(source);
        }
        return source;
    }
}
