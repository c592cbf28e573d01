package norterex;

/**
 * Remote git hub.
 */
public class RemoteGitHub {
}
