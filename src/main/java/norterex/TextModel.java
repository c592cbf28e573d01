package norterex;

/**
 * Base of every text model.
 */
public abstract class TextModel {
}
