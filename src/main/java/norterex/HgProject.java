package norterex;

/**
 * GMDOC HgProject.
 */
public class HgProject {
}
