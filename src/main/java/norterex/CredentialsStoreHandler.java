package norterex;

/**
 * Command that stores credentials sent by the Git credential helper.
 */
public class CredentialsStoreHandler {
}
