package norterex;

/**
 * Creates push requests.
 */
public class PushRequestFactory {
}
