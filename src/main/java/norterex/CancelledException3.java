package norterex;

import lombok.SneakyThrows;

public class CancelledException3 extends Exception {
	@SneakyThrows
	public static void throwIfCancelled( CancelToken token ){
		if( token != null && token.isCancelled() ){
			throw new CancelledException3();
		}
	}


	public CancelledException3(){
	}

	public CancelledException3( Throwable cause ){
		super( cause );
	}
}
