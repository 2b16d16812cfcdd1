/*
 * Sends one user action for the current user to the recordUserAction endpoint through a single
 * shared instance, and reports whether the reply's status is "OK". onRequest builds a one-element
 * action list, serialises it with Gson, posts it and passes the response to makeResponse.
 * onResponse parses the reply's "status" field into the shared status field, which onRequest
 * compares after makeResponse returns.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserActionRequest extends AbsRequest {
    private static final String API_URL = "/pfn/v1/recordUserAction";
    private static final String TAG = "[TDV]UserActionRequest";
    private static UserActionRequest ourInstance = new UserActionRequest();

    /**
     * Shared by every call on the singleton; holds the last parsed status, which onRequest reads
     * right after makeResponse.
     */
    public String status;

    public static UserActionRequest getInstance() {
        return ourInstance;
    }

    private UserActionRequest() {
    }

    @Override
    String getLogTag() {
        return TAG;
    }

    public boolean onRequest(Context context, String articleId, ItemType itemType, ActionType actionType) {
        // Clears a status left by an earlier call so it cannot count as this call's answer; a null
        // status stays null, which equalsIgnoreCase also treats as not OK.
        if(!TextUtils.isEmpty(status)) {
            status = "";
        }
        boolean result;
        HttpClient client = new DefaultHttpClient();
        try {
            User user = UserHelper.getCurrentUser(context);
            // Without a stored user, false is returned before any request is built, though finally
            // still shuts the client down.
            if (user == null) {
                result = false;
            } else {
                HttpPost post = HttpMethodHelper.getHttpPost(API_URL);
                String userId = user.userId;
                Gson gson = new Gson();
                UserActionArrayBean userActionArrayBean = new UserActionArrayBean();
                ArrayList<UserActionBean> list = new ArrayList<UserActionBean>(1);
                UserActionBean userActionBean = new UserActionBean();
                userActionBean.userId = userId;
                userActionBean.itemId = articleId;
                userActionBean.itemType = itemType.value();
                userActionBean.actionType = actionType.value();
                // The action value is "skip" for every action type, including CLICK and DELETE.
                userActionBean.actionValue = "skip";
                userActionBean.timeStamp = String.valueOf(System.currentTimeMillis());
                list.add(userActionBean);
                userActionArrayBean.userActions = list;
                gson.toJson(userActionArrayBean);
                // Gson writes, for example,
                // {"userActions":[{"userId":"u1","itemId":"a9","itemType":"NEWSARTICLE","actionType":"Click","actionValue":"skip","timeStamp":"1234"}]};
                // with Gson's default settings, null fields are left out.
                StringEntity se = new StringEntity(gson.toJson(userActionArrayBean), "UTF-8");
                post.setEntity(se);
                HttpResponse resOBJ = client.execute(post);

                int statusCode = resOBJ.getStatusLine().getStatusCode();
                Log.d(TAG, "statusCode : " + statusCode);
                // The HTTP status code is only logged; success depends only on the status field
                // parsed from the body.
                super.makeResponse(context, resOBJ);

                result = "OK".equalsIgnoreCase(status);
            }
        } catch (Exception ee) {
            Log.e(TAG, ee.toString());
            result = false;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    void onResponse(Reader responseInpReader, InputStream respInpStream, String from, String typeName, long length, Header[] allHeader) {
        // A read error is swallowed and leaves status as parsed so far, so onRequest returns false
        // unless "OK" was read before the error.
        JsonReader json = new JsonReader(responseInpReader);
        try {
            parse(json);
        } catch (IOException e) {
        }
    }

    private void parse(JsonReader reader) throws IOException {
        if (reader != null) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Key matching ignores case, so "Status" also fills the field; a JSON null status
                // is skipped and leaves the field as it was cleared.
                if ("status".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                    status = reader.nextString();
                } else {
                    // Consume values that are not read so the next name can be read
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
    }

    /**
     * value() supplies the itemType string sent to the server, which is the same as the constant
     * name.
     */
    public enum ItemType {
        NEWSARTICLE("NEWSARTICLE"),
        CATEGORY("CATEGORY");

        private String mTypeName;

        ItemType(String name){
            mTypeName = name;
        }

        public String value(){
            return mTypeName;
        }
    }

    /**
     * value() supplies the actionType string sent, capitalised on its first letter only, so CLICK
     * sends "Click".
     */
    public enum ActionType {
        DELETE("Delete"),
        SKIP("Skip"),
        MORE("More"),
        CLICK("Click");

        private String mTypeName;

        ActionType(String name){
            mTypeName = name;
        }

        public String value(){
            return mTypeName;
        }
    }
}
