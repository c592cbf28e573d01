package norterex;

/**
 * The constant order is observable through ordinal() and values().
 */
public enum MergeMode3 {
   PRESERVE,
   EXTEND,
   SET;
}
