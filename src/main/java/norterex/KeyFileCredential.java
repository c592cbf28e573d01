package norterex;

/**
 * GMDOC KeyFileCredential.
 */
public class KeyFileCredential {
}
