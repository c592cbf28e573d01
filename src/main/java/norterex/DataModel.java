package norterex;

/**
 * A data model.
 */
public interface DataModel {
}
