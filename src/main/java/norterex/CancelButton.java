package norterex;

/**
 * A cancel button.
 */
public class CancelButton {
}
