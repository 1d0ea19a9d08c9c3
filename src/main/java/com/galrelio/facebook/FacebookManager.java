/*
 * Wraps the Facebook SDK in a process-wide singleton that handles login, the current user's
 * profile, friend lists, game request dialogs and share dialogs. createInstance must run before
 * instance() returns anything but null; the constructor creates one CallbackManager, registers the
 * login callback on it and starts access-token tracking. Login and dialog results arrive only
 * after the host activity passes its results to onActivityResult, which forwards them to that
 * CallbackManager. Each operation stores its caller's callback in a field that the SDK callbacks
 * report through, and profile and friend results stay in fields until logout clears them.
 */
package com.galrelio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Provides a convenient API for Facebook interactions.
 * 
 * This class provides methods to simplify user authentication and authorization
 * of an application to use a Facebook account. 
 * 
 */
public class FacebookManager extends AccessTokenTracker {

	private static FacebookManager instance;

	/**
	 * Initializes the Facebook SDK and creates the singleton on first call.
	 */
	public static void createInstance(Context context) {
		// Later calls are ignored, so the SDK is initialized and the singleton is built only once
		// per process.
		if (instance == null) {
			FacebookSdk.sdkInitialize(context);
			instance = new FacebookManager(context);
		}
	}

	public static FacebookManager instance() {
		return instance;
	}

	private FacebookManager(Context context) {		
		callbackManager = CallbackManager.Factory.create();
		registerCallbacks();
		// Starts receiving token changes; destroy stops them.
		startTracking();
	}

	private void registerCallbacks() {
		// Registered once for the whole instance; each outcome goes to whichever FBMLoginCallback
		// the latest login call stored.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					// Facebook Constants
					private static final String FBM_ERROR_MSG_USER_CANCELED = "User cancelled...";
					private static final String FBM_ERROR_MSG_FACEBOOK_EXCEPTION = "Facebook exception: ";

					@Override
					public void onSuccess(LoginResult loginResult) {
						if (loginCallback != null) {
							loginCallback.onUserData(loginResult);
						}
					}

					@Override
					public void onCancel() {
						if (loginCallback != null) {
							loginCallback.onError(FBM_ERROR_MSG_USER_CANCELED);
						}
					}

					@Override
					public void onError(FacebookException exception) {
						if (loginCallback != null) {
							loginCallback.onError(FBM_ERROR_MSG_FACEBOOK_EXCEPTION 
									+ exception.toString());
						}
					}

				});
	}
	
	/**
	 * After this, token changes are no longer delivered to onCurrentAccessTokenChanged.
	 */
	public void destroy() {		
		stopTracking();		
	}
	
	/**
	 * Check if this session is a valid session open
	 * @return true is there is a valid session
	 */
	public boolean isValidSession() {
        // A session counts as valid whenever the SDK holds a current access token; expiry is not
        // checked here.
        return (AccessToken.getCurrentAccessToken() != null);
    }

	public String getAccessToken() {
		// Call only when isValidSession is true; with no current token this dereferences null and
		// throws.
		return AccessToken.getCurrentAccessToken().getToken();
	}
	
	/**
	 * Null until requestMe succeeds, and null again after logout.
	 */
	public FacebookUser getUser() {
		return user;
	}

	public interface FBMLoginCallback {
		void onUserData(Object user);

		void onError(String message);
	}

	public interface FBMRequestUserInfoCallback {
		void onUserInfoData(Object user);

		void onError(String message);
	}

	public interface FBMGameRequestCallback {
		void onRequestData(Object result);

		void onError(String message);
	}

	public interface FBMPostToWallCallback {
		void onPostSuccess();

		void onError(String message);
	}

	public interface FBMRequestFriendsCallback {
		void onFriendsData(Object friends);

		void onError(String errorMessage);
	}

	/**
	 * Shared by login and by every share and request dialog; results reach it only through
	 * onActivityResult.
	 */
	private CallbackManager callbackManager;
	
	
	/**
	 * Cached results of requestMe and the two friend requests, cleared by logout.
	 */
	private FacebookUser user;
	private List<FacebookFriend> friendsWithApp;
	private List<FacebookFriend> invitableFriends;

	
	/**
	 * One slot per operation: a new call overwrites the previous callback, so an earlier request
	 * that is still pending reports to the newer caller.
	 */
	private FBMLoginCallback loginCallback;
	private FBMRequestUserInfoCallback userInfoCallback;
	private FBMGameRequestCallback gameRequestCallback;
	private FBMPostToWallCallback postToWallCallback;
	private FBMRequestFriendsCallback requestFriendsWithAppCallback;
	private FBMRequestFriendsCallback requestInvitableFriendsCallback;

	public void login(Activity activity, FBMLoginCallback loginCallback) {
		this.loginCallback = loginCallback;
		// Opens the login flow only when there is no token; the outcome arrives later through the
		// callback registered in registerCallbacks.
		if (!isValidSession()) {
			List<String> permissionNeeds = Arrays.asList("email", "public_profile", "user_friends");
			LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
		} else {
			// With an existing session the callback fires at once with null instead of a
			// LoginResult, so callers must accept null here.
			this.loginCallback.onUserData(null);
		}
	}

	public void logout(Context context) {		
		// Clears the cached data before logging out of the SDK, so the next requestMe fetches the
		// new account's profile instead of returning the old one.
		user = null;
		friendsWithApp = null;
		invitableFriends = null;
		LoginManager.getInstance().logOut();
	}

	public void requestMe(FBMRequestUserInfoCallback userInfoCallback) {
		this.userInfoCallback = userInfoCallback;

		// Queries the graph only when nothing is cached; otherwise the cached user is handed back
		// synchronously without a network call.
		if(user == null) {
			Bundle params = new Bundle();
			params.putString("fields", "id, name, email, picture");
	
			GraphRequest graphRequest = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"/me", 
					params, 
					HttpMethod.GET,
					new GraphRequest.Callback() {
						
						@Override
						public void onCompleted(GraphResponse response) {
							// The user is parsed and cached only while a callback is set; graph
							// errors are turned into a message string.
							if(response.getError() == null) {
								if(FacebookManager.this.userInfoCallback != null) {
									user = new FacebookUser(response.getJSONObject());
									FacebookManager.this.userInfoCallback.onUserInfoData(user);
								}
							} else {
								if(FacebookManager.this.userInfoCallback != null) {
									FacebookManager.this.userInfoCallback.onError("Could not get response from graph request: " +
											response.getError().toString());
								}
							}
						}
					});
			
			graphRequest.executeAsync();	
		} else {
			this.userInfoCallback.onUserInfoData(user);
		}
	}
    
    /**
     * The dialog's result is routed through the shared callbackManager, so the host activity must
     * forward onActivityResult for it to report.
     */
    public void openRequestDialog(Activity activity, String message) {
    	GameRequestDialog requestDialog = new GameRequestDialog(activity);
    	
    	requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) 
                    {
                        if(gameRequestCallback != null) {
                        	gameRequestCallback.onRequestData(result);
                        }
                    }

                    public void onCancel() {
                        if(gameRequestCallback != null) {
                        	gameRequestCallback.onError("User cancelled...");
                        }
                    }

                    public void onError(FacebookException exception) {
                        if(gameRequestCallback != null) {
                        	gameRequestCallback.onError("Facebook exception: " + exception.toString());
                        }
                    }
                });
		
    	GameRequestContent content = new GameRequestContent.Builder()
    		.setMessage(message)
    		.build();

    	requestDialog.show(content);
	}

	public void postToWall(Activity activity, String name, String caption, String description,
                                  String link, String picture, FBMPostToWallCallback postToWallCallback) {
		this.postToWallCallback = postToWallCallback;
		// A new ShareDialog is built for each call and registered on the shared callbackManager,
		// so its result also depends on onActivityResult being forwarded.
		ShareDialog dialog = new ShareDialog(activity);

        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (FacebookManager.this.postToWallCallback != null) {
                    FacebookManager.this.postToWallCallback.onPostSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (FacebookManager.this.postToWallCallback != null) {
                    FacebookManager.this.postToWallCallback.onError("User cancelled...");
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (FacebookManager.this.postToWallCallback != null) {
                    FacebookManager.this.postToWallCallback.onError("Facebook exception: " + exception.toString());
                }
            }
        });

        // name becomes the title and description the text, while link and picture are parsed as
        // URIs for the shared URL and its preview image.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(name)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(picture))
                .build();

        dialog.show(content);
	}

	public void requestFriendsWithAppInstalled(int limit, FBMRequestFriendsCallback requestFriendsWithAppCallback) {
		this.requestFriendsWithAppCallback = requestFriendsWithAppCallback;

		Bundle params = new Bundle();
		// limit caps the number of friend entries the graph returns in one response.
		params.putInt("limit", limit);
		params.putString("fields", "installed, id, name, email");

		GraphRequest graphRequest = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/friends",
				params, 
				HttpMethod.GET,
				new GraphRequest.Callback() {
					
					@Override
					public void onCompleted(GraphResponse response) {
						if(response.getError() == null) {
							if(FacebookManager.this.requestFriendsWithAppCallback != null) {
								try {
									// Friends are read from the response's data array; a missing
									// or malformed array raises JSONException, which is reported
									// to the callback.
									friendsWithApp = FacebookFriend.fromJSONArray(response.getJSONObject().getJSONArray("data"));
									FacebookManager.this.requestFriendsWithAppCallback.onFriendsData(friendsWithApp);
								} catch (JSONException e) {
									e.printStackTrace();
									FacebookManager.this.requestFriendsWithAppCallback.onError("Error, failed to get error parameters...");
								}
							}
						} else {
							if(FacebookManager.this.requestFriendsWithAppCallback != null) {
								FacebookManager.this.requestFriendsWithAppCallback.onError("Could not get response from graph request: " +
										response.getError().toString());
							}
						}
					}
				});

		graphRequest.executeAsync();
	}
	
	public void requestInvitableFriends(int limit, FBMRequestFriendsCallback requestInvitableFriendsCallback) {
		this.requestInvitableFriendsCallback = requestInvitableFriendsCallback;

		Bundle params = new Bundle();
		params.putInt("limit", limit);
		params.putString("fields", "id, name, email");

		// Same flow as requestFriendsWithAppInstalled, but on the invitable_friends edge, without
		// the installed field, and caching into invitableFriends.
		GraphRequest graphRequest = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/invitable_friends",
				params,
				HttpMethod.GET,
				new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						if(response.getError() == null) {
							if(FacebookManager.this.requestInvitableFriendsCallback != null) {
								try {
									invitableFriends = FacebookFriend.fromJSONArray(response.getJSONObject().getJSONArray("data"));
									FacebookManager.this.requestInvitableFriendsCallback.onFriendsData(invitableFriends);
								} catch (JSONException e) {
									e.printStackTrace();
									FacebookManager.this.requestInvitableFriendsCallback.onError("Error, failed to get error parameters...");
								}
							}
						} else {
							if(FacebookManager.this.requestInvitableFriendsCallback != null) {
								FacebookManager.this.requestInvitableFriendsCallback.onError("Could not get response from graph request: " +
										response.getError().toString());
							}
						}
					}
				});

		graphRequest.executeAsync();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the host activity's onActivityResult, or login, share and request
		// results are never delivered.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {        
		// Copies each tracked token change into the SDK's current token, so isValidSession and the
		// graph requests see the latest one.
		AccessToken.setCurrentAccessToken(currentAccessToken);
	}
}
