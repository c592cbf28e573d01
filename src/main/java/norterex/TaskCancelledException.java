/*
 * Checked exception for a cancelled task. throwIfCancelled treats a null token as not cancelled
 * and, through SneakyThrows, throws without declaring it.
 */
package norterex;

import lombok.SneakyThrows;

public class TaskCancelledException extends Exception {
	@SneakyThrows
	public static void throwIfCancelled( CancelToken token ){
		if( token != null && token.isCancelled() ){
			throw new TaskCancelledException();
		}
	}


	public TaskCancelledException(){
	}

	public TaskCancelledException( Throwable cause ){
		super( cause );
	}
}
