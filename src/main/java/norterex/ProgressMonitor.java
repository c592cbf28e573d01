/*
 * A text sink that also takes progress as a value out of maxValue.
 */
package norterex;

public interface ProgressMonitor extends TextSink {
	ProgressMonitor NO_OP = new NullProgressMonitor();

	void setProgress( long value, long maxValue );
}
