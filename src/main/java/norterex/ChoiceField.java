package norterex;

/**
 * The choice field.
 */
public interface ChoiceField {
}
