package norterex;

/**
 * Base class of abstract settings readers; extended by ObjectReader2.
 */
public abstract class AbstractSettingsReader2 {
}
