/*
 * Three modes: ALL, INCOMING and NONE, with no behaviour of their own.
 */
package norterex;

public enum IncludeMode {
    ALL,
    INCOMING,
    NONE;
}
