package norterex;

/**
 * An action key, as used by PushActionFactory.
 */
public class ActionKey {
}
