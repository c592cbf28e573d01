package norterex;

/**
 * GMDOC HttpClient.
 */
public class HttpClient {
}
