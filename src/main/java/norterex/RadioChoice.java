package norterex;

/**
 * Radio choice.
 */
public class RadioChoice {
}
