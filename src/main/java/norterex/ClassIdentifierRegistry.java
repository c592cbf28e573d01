package norterex;

/** Maps persistable classes to identifiers and creates instances by identifier. */
public interface ClassIdentifierRegistry {
    /** @return the identifier registered for the value's class */
    String identify(Persistable value) throws DataException;

    /** Creates a new instance for the given identifier. */
    Persistable create(String name) throws DataException;
}
