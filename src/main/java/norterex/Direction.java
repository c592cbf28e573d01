package norterex;

/**
 * Two enum constants, from and to, naming the two directions.
 */
enum Direction {
    from, to
}
