package norterex;

/**
 * A date format source.
 */
public interface DateFormatSource {
}
