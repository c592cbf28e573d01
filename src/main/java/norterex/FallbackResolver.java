/*
 * Wraps another ClassIdentifierRegistry. When the delegate cannot identify an object's class, it
 * retries with a fresh instance of the superclass, climbing until the delegate succeeds or the
 * superclass is not Persistable. Creation by identifier is passed to the delegate unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Определяет идентификатор класса объекта, а если не получилось - идентификатор класса родителя.
 */
public final class FallbackResolver implements ClassIdentifierRegistry {
    private final ClassIdentifierRegistry delegate;

    public FallbackResolver(@NotNull ClassIdentifierRegistry delegate) {
        this.delegate = delegate;
    }

    @Override
    public String identify(Persistable object) throws DataException
    {
        try {
            return delegate.identify(object);
        } catch (DataException e) {
            // Example: the delegate knows only A and the object is a C that extends B, which
            // extends A. C fails, a new B fails, and a new A yields A's identifier. Each
            // superclass tried needs an accessible no-argument constructor.
            Class superclass = object.getClass().getSuperclass();
            //noinspection unchecked
            if (Persistable.class.isAssignableFrom(superclass)) {
                try {
                    return identify((Persistable) superclass.newInstance());
                } catch (InstantiationException e1) {
                    throw new DataException(e1);
                } catch (IllegalAccessException e1) {
                    throw new DataException(e1);
                }
            }
            throw e;
        }
    }

    @Override
    public Persistable create(String className) throws DataException
    {
        return delegate.create(className);
    }
}
