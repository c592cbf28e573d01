package norterex;

/**
 * GMDOC HgRepositories.
 */
public class HgRepositories {
}
