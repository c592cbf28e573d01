/*
 * Adds a name accessor to the TextCodec contract.
 */
package norterex;

public interface Identified extends TextCodec
{
	public String getName();
}
