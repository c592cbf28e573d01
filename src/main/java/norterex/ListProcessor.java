/*
 * Callback that processes a list and reports a boolean; it may be cancelled.
 */
package norterex;

import java.util.List;

interface ListProcessor {

    boolean process(List browser) throws JsonCancelledException;
}
