package norterex;

/**
 * A field value.
 */
public interface FieldValue {
}
