/*
 * Indexed label source that gives a count and a label for each index.
 */
package norterex;

public interface LabelProvider
{

	int getCount();

	String getLabel(int i);

}
