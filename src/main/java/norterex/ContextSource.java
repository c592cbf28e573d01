/*
 * Supplies the file model listener and the session factory that actions use.
 */
package norterex;

public interface ContextSource {
    FileModelListener getSettings();

    SessionFactory getSessionFactory();
}
