package norterex;

/**
 * The editable combo field.
 */
public class EditableComboField {
}
