package norterex;

/**
 * Realm credential.
 */
public class RealmCredential {
}
