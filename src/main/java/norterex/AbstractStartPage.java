package norterex;

/**
 * Base class of abstract start pages; extended by StartHotfixPage.
 */
public abstract class AbstractStartPage {
}
