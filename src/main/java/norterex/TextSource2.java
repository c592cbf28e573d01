/*
 * Supplies a text value, which LabeledValue and ShortSha read and shorten.
 */
package norterex;

public interface TextSource2
{
	public String getValue();
}
