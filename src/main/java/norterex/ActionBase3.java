package norterex;

/**
 * An action base, as used by RefreshOwner.
 */
public class ActionBase3 {
}
