/*
 * Detector states: reading, holding a CR until its successor, and done after EOF.
 */
package norterex;

enum LineEndingState {
	MAIN,
	RECEIVED_CR,
	FINISHED
}
