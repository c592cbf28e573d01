package norterex;

/**
 * A class for discriminating the constructor.
 */
class PlaceholderTag {
}
