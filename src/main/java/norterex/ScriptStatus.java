/*
 * Outcome passed to ScriptRunner.finish, with authentication failures kept apart from other
 * failures.
 */
package norterex;

public enum ScriptStatus {

	success,
	failure_other,
	failure_authentication
}
