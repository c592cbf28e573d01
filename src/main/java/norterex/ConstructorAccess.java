package norterex;

/**
 * Access control for synthetic constructors.
 */
class ConstructorAccess {
}
