/*
 * Discards text and progress; shared as ProgressMonitor.NO_OP.
 */
package norterex;

final class NullProgressMonitor implements ProgressMonitor {
	@Override
	public void setText( String txt ){ }

	@Override
	public void setProgress( long value, long maxValue ){ }
}
