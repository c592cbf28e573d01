/*
 * Callback that receives a list and answers with a boolean; it may be cancelled.
 */
package norterex;

import java.util.List;

public interface ListHandler {
    boolean handle(List result) throws JsonCancelledException;
}
