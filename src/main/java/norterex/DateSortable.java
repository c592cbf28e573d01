package norterex;

/**
 * A date sortable.
 */
public abstract class DateSortable {
}
