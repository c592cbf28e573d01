/*
 * Lets an object report its realm; SvnPasswordCredential returns its realm field.
 */
package norterex;

public interface RealmProvider {
    String getRealm();
}
