package norterex;

/**
 * An action context, as passed to AbortOperationAction, AbortRebaseAction, AbstractCommitOperation and others.
 */
public interface ActionContext2 {
}
