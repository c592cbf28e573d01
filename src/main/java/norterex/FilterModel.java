package norterex;

/**
 * A filter model.
 */
public class FilterModel {
}
