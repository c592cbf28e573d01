package norterex;

/**
 * A fetch service.
 */
public class FetchService {
}
