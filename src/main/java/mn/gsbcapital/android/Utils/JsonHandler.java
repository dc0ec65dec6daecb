package mn.gsbcapital.android.Utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * A JSON response handler whose screens treat a failure with a body that is not JSON, such as
 * a server's error page, as one without a body: their own failure handling runs either way.
 */
public class JsonHandler extends JsonHttpResponseHandler {

    /**
     * The loopj JSON handler calls this overload when a failure body is not JSON. The cast selects
     * the JSONObject overload, since a bare null would also fit the JSONArray one.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }
}
