/*
 * Declares how a response's JSON is turned into a typed error.
 */
package api;

import org.json.JSONObject;

public abstract class ResponseParser<E extends Exception> {

    public abstract E parseError(JSONObject errorJson);
}
