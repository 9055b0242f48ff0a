/*
 * Connects the bridge to the Facebook SDK. Synchronous handlers report login state, user ID and
 * access token, and log out. Asynchronous handlers log in, or fetch the user's profile or friends,
 * and answer through a callback. One static CallbackManager, created in init, receives login
 * results, and these reach it only when the host activity passes its results to onActivityResult.
 * init must therefore run before onActivityResult and before any login.
 */
package gms.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import gms.nativeBridge.NativeBridge;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService {
    /**
     * Null until init runs; onActivityResult dereferences it without a check.
     */
    static CallbackManager callbackManager;

    public static void init(Activity activity){
        // Replaced on every init, which leaves any callbacks registered on the old manager behind.
        callbackManager = CallbackManager.Factory.create();

        NativeBridge.registerFunction("fb_isLoggedIn", (params)->{
            AccessToken token = AccessToken.getCurrentAccessToken();
            // An expired token counts as logged out.
            boolean isLoggedIn = token != null && !token.isExpired();

            JSONObject object = new JSONObject();
            try {
                object.put("result", isLoggedIn);
            } catch (Exception ignored) {}
            return object;
        });

        // Like fb_getSign below, this answers under its own key instead of "result", with the
        // empty string when no valid token exists.
        NativeBridge.registerFunction("fb_getUserId", (params)->{
            AccessToken token = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = token != null && !token.isExpired();
            JSONObject object = new JSONObject();
            try {
                if(isLoggedIn){
                    object.put("userId", token.getUserId());
                }else{
                    object.put("userId", "");
                }
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerFunction("fb_getSign", (params)->{
            AccessToken token = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = token != null && !token.isExpired();
            JSONObject object = new JSONObject();
            try {
                if(isLoggedIn){
                    // Sends the raw access token string under "sign".
                    object.put("sign", token.getToken());
                }else{
                    object.put("sign", "");
                }
            } catch (Exception ignored) {}
            return object;
        });

        NativeBridge.registerAsyncFunction("fb_login", (params, callback)-> {
                LoginManager manager = LoginManager.getInstance();
                // A fresh callback is registered on each login call, and each outcome unregisters
                // it before answering with "success", "canceled" or "error".
                manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("onSuccess");
                        manager.unregisterCallback(callbackManager);
                        JSONObject object = new JSONObject();
                            try {
                                object.put("result", "success");
                            } catch (Exception ignored) {}
                            callback.call(object);
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("onCancel");
                        manager.unregisterCallback(callbackManager);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("result", "canceled");
                        } catch (Exception ignored) {}
                        callback.call(object);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        System.out.println("onError");
                        manager.unregisterCallback(callbackManager);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("result", "error");
                        } catch (Exception ignored) {}
                        callback.call(object);
                    }
                });
            // Only the public_profile read permission is requested; the result comes back through
            // onActivityResult and then to the callback above.
            manager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        });

        NativeBridge.registerFunction("fb_logout", (params)->{
            LoginManager.getInstance().logOut();
            return new JSONObject();
        });

        NativeBridge.registerAsyncFunction("fb_loadUser", (params, callback)-> {
            // Only null is checked here, so an expired token still sends the request.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // With no token, the callback gets an empty object, as a failed request does.
            if(accessToken != null) {
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject json, GraphResponse response) {
                                // A failed request or a missing name or id also calls back
                                // with an empty object.
                                if (json != null) {
                                    try {
                                        String name = json.getString("name");
                                        String id = json.getString("id");
                                        // The photo URL is built from the id for a 100 by 100
                                        // picture; id 123 gives a picture address for 123 with
                                        // width and height 100.
                                        String url = String.format("https://graph.facebook.com/%s/picture?width=100&height=100", id);
                                        JSONObject object = new JSONObject();
                                        object.put("id", id);
                                        object.put("name", name);
                                        object.put("photoUrl", url);
                                        callback.call(object);
                                    } catch (JSONException e) {
                                        callback.call(new JSONObject());
                                    }
                                } else {
                                    callback.call(new JSONObject());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // The requested picture field is not read; photoUrl is built from the id instead.
                parameters.putString("fields", "id,name,picture");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                callback.call(new JSONObject());
            }
        });

        NativeBridge.registerAsyncFunction("fb_loadAppFriends", (params, callback)-> {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(accessToken != null) {
                GraphRequest request = GraphRequest.newMyFriendsRequest(
                        accessToken,
                        new GraphRequest.GraphJSONArrayCallback(){
                            @Override
                            public void onCompleted(JSONArray jArray, GraphResponse response) {
                                // A failed request gives a null array and an empty object; an
                                // empty array gives {"data": []}.
                                if (jArray != null) {
                                    try {
                                        // Each friend entry is changed in place: photoUrl is added
                                        // from its id and the picture field is removed, so the
                                        // answer has the form {"data": [{id, name, photoUrl},
                                        // ...]}.
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject json = jArray.getJSONObject(i);
                                            String id = json.getString("id");
                                            json.put("photoUrl", String.format("https://graph.facebook.com/%s/picture?width=100&height=100", id));
                                            json.remove("picture");
                                        }
                                        JSONObject object = new JSONObject();
                                        object.put("data", jArray);
                                        callback.call(object);
                                    } catch (JSONException e) {
                                        // A single entry without an id throws, and the whole list
                                        // is dropped in favour of an empty object.
                                        callback.call(new JSONObject());
                                    }
                                } else {
                                    callback.call(new JSONObject());
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");
                // Asks for at most 50 friends in this one page; no further pages are fetched.
                parameters.putString("limit", "50");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                // With no token at all, the callback gets an empty object straight away.
                callback.call(new JSONObject());
            }
        });
    }

    static public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, or fb_login's callback never
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
