package norterex;

/**
 * GMDOC JiraServer.
 */
public class JiraServer {
}
