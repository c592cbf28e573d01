package norterex;

/**
 * Value field.
 */
public class ValueField {
}
