/*
 * Receives a configuration and its provider operations once an account is saved.
 */
package norterex;

public interface ConfigurationListener {
   void onConfigurationSaved(Configuration configuration, RevisionOperations operations);
}
