package norterex;

/**
 * Base class of abstract suggestion fields; extended by SuggestionField.
 */
public abstract class AbstractSuggestionField {
}
