package norterex;

/**
 * A row of the color scheme table: the color currently chosen for one entry.
 */
class ColorEntry {
    RgbColor color;
}
