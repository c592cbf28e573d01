/*
 * Extra state on the synthetic index row: describe labels it, decorate links it.
 */
package norterex;

import java.util.List;

interface GraphStep {

	String describe(List list);

	void decorate(LogCommitRow commitRow);
}
