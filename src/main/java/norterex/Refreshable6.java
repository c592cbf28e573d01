package norterex;

/**
 * Combines a content provider with background color options in a single type.
 */
public interface Refreshable6 extends ContentProvider, BackgroundColorOptions {
}
