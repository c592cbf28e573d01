package norterex;

/**
 * A background color options, as passed to HiddenFilesLabel and Refreshable6.
 */
public interface BackgroundColorOptions {
}
