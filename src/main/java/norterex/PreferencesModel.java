package norterex;

/**
 * TODO_DOC
 */
public interface PreferencesModel {
}
