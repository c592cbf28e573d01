package norterex;

/**
 * An entry creator.
 */
public interface EntryCreator {
}
