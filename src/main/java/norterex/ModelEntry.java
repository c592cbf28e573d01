/*
 * Mutable entry holding a path key, a model and a location; all three start out null.
 */
package norterex;

class ModelEntry {
    UnixPath sourceKey;
    NodeFlagPair model;
    ModelKey location;
}
