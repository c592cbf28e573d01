package norterex;

/**
 * Which changes an action works on: those in the index or those in the working tree.
 */
public enum ChangeScope {
    index,
    workingTree
}
