/*
 * Turns a raw string response into a PostResult callback. The JSON "status" member is read out,
 * mapped to a Status with Gson, and handed on together with the unparsed body. Request errors and
 * JSON parse failures both end in the callback's onError.
 */
package com.fenronor.utils.volleyhelp;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.fenronor.bean.Status;
import com.fenronor.bean.data.PostResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonEngine extends BaseEngine {

    /**
     * Receives both outcomes; while it is null, responses and errors are dropped without notice.
     */
    private PostResult<String> postResult;

    public void setPostResult(PostResult<String> postResult) {
        this.postResult = postResult;
    }


    public LogonEngine(Context context) {
        super(context);
    }

    @Override
    public void myOnError(VolleyError error) {
        if (postResult != null) {
            postResult.onError(error);
        }
    }

    @Override
    public void myOnResponse(String response) {
        List<String> infos = new ArrayList<String>();
        try {
           // Non-JSON input or a missing "status" member ends in the catch below, which hands the
           // handler an error.
           String statusStr=new JSONObject(response).getString("status");
            Gson mGson = new Gson();
            Status mStatus =mGson.fromJson(statusStr,Status.class);
            // The list always holds exactly one element, the whole unparsed response body.
            infos.add(response);
            if (postResult != null) {
                postResult.getResult(mStatus,infos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myOnError(new ParseError(e));
        }

    }
}
