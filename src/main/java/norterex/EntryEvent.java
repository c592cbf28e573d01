package norterex;

/**
 * An entry event: the branch view whose rows changed (a RefTree), as its listeners receive it.
 */
public interface EntryEvent {
}
