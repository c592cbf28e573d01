/*
 * A diff run as inclusive line ranges in the old and new text, plus the mark text of the run. The
 * static helpers copy a chunk, compare two by value and shift one in place.
 */
package norterex;

import java.util.Objects;

public class DiffChunk {
	private final String text;
	private int startOld;
	private int endOld;
	private int startNew;
	private int endNew;


	public static DiffChunk copy( DiffChunk origin ){
		return new DiffChunk( origin.text, origin.startOld, origin.endOld, origin.startNew, origin.endNew );
	}


	public static boolean sameAs( DiffChunk origin, DiffChunk other ){
		return Objects.equals( origin.text, other.text ) &&
				(origin.startOld == other.startOld) && (origin.endOld == other.endOld)
				&& (origin.startNew == other.startNew) && (origin.endNew == other.endNew);
	}


	/**
	 * All four bounds move by the same amount, so both lengths are kept; the chunk itself changes,
	 * so callers shift a copy.
	 */
	public static void shift( DiffChunk chunk, int shift ){
		chunk.startOld += shift;
		chunk.endOld += shift;
		chunk.startNew += shift;
		chunk.endNew += shift;
	}


	public DiffChunk( String text, int startOld, int endOld, int startNew, int endNew ){
		// An empty side is written as end = start - 1; at least one side must be non-empty.
		Assert.check( (startOld <= endOld) || (startNew <= endNew) );
		this.text = text;
		this.startOld = startOld;
		this.endOld = endOld;
		this.startNew = startNew;
		this.endNew = endNew;
	}

	@Override
	public String toString(){
		return "[" + startOld + "-" + endOld + " : " + startNew + "-" + endNew + " - " + text + "]";
	}

	public String getText(){
		return text;
	}

	public int getStartOld(){
		return startOld;
	}

	public int getEndOld(){
		return endOld;
	}

	/**
	 * The range is inclusive, so start 3 and end 3 give 1, and an empty side gives 0.
	 */
	public int getOldLength(){
		return endOld - startOld + 1;
	}

	public int getStartNew(){
		return startNew;
	}

	public int getEndNew(){
		return endNew;
	}

	public int getNewLength(){
		return endNew - startNew + 1;
	}
}
