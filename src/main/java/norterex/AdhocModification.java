package norterex;

/**
 * An adhoc modification, as used by PopulationListener.
 */
public class AdhocModification {
}
