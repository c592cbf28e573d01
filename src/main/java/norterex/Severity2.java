/*
 * Severity levels. Their declaration order drives the sort in NotificationPanel, with ERROR first.
 */
package norterex;

public enum Severity2 {

	ERROR,

	WARNING,

	INFO

}
