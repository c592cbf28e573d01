package norterex;

/**
 * Result query factories.
 */
public class ResultQueryFactories {
}
