// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers the Graph paths the app asks
// for (/me, /me/friends, /me/invitable_friends) from the signed-in user of this device, who has no
// friends known here; asynchronously, on the main thread, as the SDK does.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * The HTTP method is ignored.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        FacebookSdk.post(() -> callback.onCompleted(execute()));
    }

    /**
     * No request leaves the device: /me is built from this device's identity, friend lists are
     * always empty, and any other path fails, where the SDK would query Graph over the network.
     */
    private GraphResponse execute() {
        Context context = FacebookSdk.getContext();
        if (accessToken == null || context == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        try {
            JSONObject json = new JSONObject();
            if (graphPath.equals("/me")) {
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    field = field.trim();
                    if (field.equals("id")) {
                        json.put("id", accessToken.getUserId());
                    } else if (field.equals("name")) {
                        json.put("name", DeviceUser.name(context));
                    } else if (field.equals("email") && accessToken.hasPermission("email")) {
                        json.putOpt("email", DeviceUser.email(context));
                    }
                }
            } else if (graphPath.equals("/me/friends") || graphPath.equals("/me/invitable_friends")) {
                if (!accessToken.hasPermission("user_friends")) {
                    return new GraphResponse(null, new FacebookRequestError("Requires user_friends permission"));
                }
                json.put("data", new JSONArray());
            } else {
                return new GraphResponse(null, new FacebookRequestError("Unknown path components: " + graphPath));
            }
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
