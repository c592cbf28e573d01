package norterex;

/**
 * Sends HTTP requests to a hosting provider's API.
 */
public class HttpClient {
}
