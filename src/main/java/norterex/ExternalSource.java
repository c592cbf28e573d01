package norterex;

/**
 * Lets readers and writers expose named objects to persisted types.
 */
public interface ExternalSource {
    /**
     * Returns the externalized object with a certain name.
     */
    Object getExternalObject(String name);
}
