package norterex;

/**
 * An action target, as passed to EventRelayA, EventRelayC, EventRelayD and others.
 */
public interface ActionTarget2 {
}
