/*
 * Item orders within a group; AS_IS keeps insertion order in RefItemMap.
 */
package norterex;

public enum SortOrder {
    AS_IS,
    BY_NAME,
    BY_NAME_NUMBERS_REVERSED,
    BY_DATE;
}
