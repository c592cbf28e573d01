package norterex;

/**
 * The create dictionary action.
 */
public class CreateDictionaryAction extends UiAction {
}
