package norterex;

/**
 * An autocrlf converter, as used by StatusCacheHolder and StatusContentSource.
 */
public class AutocrlfConverter {
}
