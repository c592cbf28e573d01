package norterex;

/**
 * Shelve list.
 */
public interface ShelveList {
}
