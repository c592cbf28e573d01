/*
 * Adds the required path/toString value of each change object to the shared list, which
 * listFileComments walks to fetch comments per file.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class ChangedPathsHandler extends JsonHandler
{
	final List list;
	final StashClient client;

	ChangedPathsHandler(StashClient client, List list)
	{
		this.client = client;
		this.list = list;
	}

	@Override public void handle(JSONObject object)
	{
		String path = JsonRestClient.requireJsonValue(object, "path/toString", String.class);
		list.add(path);
	}
}
