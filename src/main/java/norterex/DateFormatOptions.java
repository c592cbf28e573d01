package norterex;

/**
 * A date format options.
 */
public class DateFormatOptions {
}
