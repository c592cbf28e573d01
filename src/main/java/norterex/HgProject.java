package norterex;

/**
 * A stored project of Mercurial repositories.
 */
public class HgProject {
}
