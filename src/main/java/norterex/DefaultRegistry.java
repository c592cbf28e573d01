/*
 * Registry with two maps. One maps a persistable class to its identifier for identify. The other
 * maps an identifier to a Creator for create. A class keeps one identifier once it is mapped. An
 * identifier keeps its first creator, and a different creator is accepted only if it produces the
 * same class. registerName records an identifier whose creator always fails.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultRegistry implements ClassIdentifierRegistry {
    /**
     * Shared placeholder used by registerName, so create on a name-only identifier fails.
     */
    private static final Creator dummyCreator = new DummyCreator();

    /**
     * Class to identifier; filled only by registrations that pass a class.
     */
    private final Map classNames = new HashMap();
    /**
     * Identifier to Creator; the first creator registered for an identifier stays.
     */
    private final Map creators = new HashMap();

    @Override
    public String identify(Persistable persistable) throws DataException {
        // Looks up the exact runtime class, so a subclass of a registered class has no identifier.
        Class cls = persistable.getClass();
        String s = (String) classNames.get(cls);
        if (s == null) {
            throw new DataException("No class identifier found for class " + cls.getName());
        }
        return s;
    }

    @Override
    public Persistable create(String identifier) throws DataException {
        Creator c = (Creator) creators.get(identifier);
        if (c == null) {
            throw new DataException("No creator found for name '" + identifier + "'");
        }
        return c.create();
    }

    public void registerName(@NotNull String identifier) {
        register(identifier, null, dummyCreator);
    }

    public void register(@NotNull String identifier, @NotNull Creator creator) {
        register(identifier, null, creator);
    }

    /**
     * @param persistentClass may be null
     */
    public void register(@NotNull String identifier, @Nullable Class persistentClass, @NotNull Creator creator) {
        if (persistentClass != null) {
            // A mapped class must keep its identifier; registering Foo as "a" and then as "b"
            // throws.
            if (classNames.get(persistentClass) != null) {
                String s = (String) classNames.get(persistentClass);
                if (!s.equals(identifier)) {
                    throw new RegistrationException(identifier + " vs. " + s);
                }
                Assertions.checkNotNull(creators.get(identifier));
            } else {
                // Stored before the creator check below, so the mapping stays even if that check
                // throws.
                classNames.put(persistentClass, identifier);
            }
        }
        if (creators.get(identifier) != null) {
            // Even when accepted, the new creator is never stored; the old one stays.
            Creator oldCreator = (Creator) creators.get(identifier);
            // Equal creators change nothing; otherwise each creator is invoked once to compare the
            // classes they produce.
            if (!oldCreator.equals(creator) ) {
                // A second creator is accepted only if it creates the same class.
                try {
                    if (!oldCreator.create().getClass().equals(creator.create().getClass())) {
                        throw new RegistrationException("Two creators defined for " + identifier + ", both creating different classes.");
                    }
                } catch (DataException e) {
                    // A DataException from either create call is replaced by a
                    // RegistrationException with no message or cause.
                    throw new RegistrationException();
                }
            }
        } else {
            creators.put(identifier, creator);
        }
    }
}
