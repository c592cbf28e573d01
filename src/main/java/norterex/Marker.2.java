package norterex;

/**
 * Has no members.
 */
class Marker {
}
