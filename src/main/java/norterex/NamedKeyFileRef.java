package norterex;

/**
 * Named key file ref.
 */
public class NamedKeyFileRef {
}
