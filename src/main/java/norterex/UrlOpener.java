package norterex;

/**
 * Opens URLs in the browser.
 */
public final class UrlOpener {
}
