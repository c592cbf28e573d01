/*
 * Enumerates three merge options, LOCAL, SERVER and CLOSE, as plain constants with no fields or
 * behaviour.
 */
package norterex;

public enum MergeMethod {
	LOCAL,
	SERVER,
	CLOSE;
}
