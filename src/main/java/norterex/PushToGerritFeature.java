package norterex;

/**
 * Push to gerrit feature.
 */
public class PushToGerritFeature {
}
