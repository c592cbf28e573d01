package norterex;

/**
 * A form element.
 */
public abstract class FormElement {
}
