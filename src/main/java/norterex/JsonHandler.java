/*
 * Abstract consumer of JSON objects; priority defaults to Integer.MAX_VALUE and onFinish does
 * nothing.
 */
package norterex;

import java.io.IOException;

import org.json.simple.JSONObject;

public abstract class JsonHandler {
	public int getPriority() {
		return Integer.MAX_VALUE;
	}

	public abstract void handle(JSONObject json) throws IOException;

	public void onFinish() {
	}
}
