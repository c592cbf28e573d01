package norterex;

/**
 * Events fed to the detector's state machine.
 */
enum LineEventType {
	SYMBOL, // normal symbol
	CR,
	LF,
	EOF // end of input
}
