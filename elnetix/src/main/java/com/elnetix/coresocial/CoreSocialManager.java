/*
 * Bridges native game code to the Facebook Android SDK. Native code calls these static methods
 * with an opaque long callback address. Each method runs a Graph API request or a web dialog. The
 * outcome goes back through one of the native callback methods at the bottom, as a numeric result
 * code plus message and data strings; the data strings are mostly semicolon-delimited "key;value;"
 * pairs. The host Activity must be supplied through setActivity and its lifecycle forwarded to
 * onCreate, onStart, onStop, onSaveInstanceState and onActivityResult, because almost every method
 * posts its work to that Activity's UI thread and uses the active Session. When a publishing call
 * lacks publish_actions, it requests the permission with a REAUTH_* code and stores its arguments
 * in static fields; onActivityResult then replays the call or reports a permission error. All
 * state is static, so a later pending call of a kind overwrites the stored callback and arguments
 * of an earlier one.
 */
package com.elnetix.coresocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreSocialManager 
{

	/**
	 * Application ID used to build the high-score Graph path in getHighScores; if setAppID was
	 * never called, string concatenation there produces the path "/null/scores".
	 */
	static String appID = null;
	
	public static void setAppID(String appID)
	{
		    CoreSocialManager.appID = appID;
	}
	
	public static void setPlatformCompatibility(boolean flag)
	{
		Settings.setPlatformCompatibilityEnabled(flag);
	}
	
	/**
	 * Shared status callback: onCreate passes it when restoring or opening the session, and
	 * onStart and onStop attach and detach it. Its body only queries isOpened, so state changes
	 * delivered through it trigger no further action in this class.
	 */
	private static class SessionStatusCallback implements Session.StatusCallback 
	{
        public void call(Session session, SessionState state, Exception exception) 
        {
            session.isOpened();
        }
    }
	
	/**
	 * Result codes sent to the native callbacks. The values 0 to 52 are all distinct, so native
	 * code can switch on a code whichever callback delivered it. The ERROR_* codes 0 to 2 are
	 * shared by several operations.
	 */
	public static final int ERROR_INTERNET_NOT_AVAILABLE = 0;
	public static final int ERROR_READ_PERMISSION_ERROR = 1;
	public static final int ERROR_PUBLISH_PERMISSION_ERROR = 2;
	
	public static final int FB_LOGIN_MISSING_IOS_6_ACCOUNT = 3;
	public static final int FB_LOGIN_USER_PERMISSION_REVOKED = 4;
	public static final int FB_LOGIN_APP_NOT_ALLOWERD_TO_USE_FB = 5;
	public static final int FB_LOGIN_FIRST_NEEDS_READ_PERMISSION = 6;
	public static final int FB_LOGIN_PERMISSION_DENIED = 7;

	public static final int FB_LOGIN_SUCCESSFUL = 8;
	public static final int FB_LOGIN_FAILED = 9;
	public static final int FB_LOGOUT_SUCCESSFUL = 10;
	
	public static final int FB_USER_DETAIL_ERROR = 11;
	public static final int FB_USER_DETAIL_SUCCESS = 12;
	
	public static final int FB_NORMAL_MESSAGE_ERROR = 13;
	public static final int FB_NORMAL_MESSAGE_CANCELLED = 14;
	public static final int FB_NORMAL_MESSAGE_PUBLISHED = 15;
	
	public static final int FB_AUTO_MESSAGE_ERROR = 16;
	public static final int FB_AUTO_MESSAGE_PUBLISHED = 17;
	
	public static final int FB_SCORE_POSTING_ERROR = 18;
	public static final int FB_SCORE_POSTED = 19;
	
	public static final int FB_SCORE_DELETE_ERROR = 20;
	public static final int FB_SCORE_DELETED = 21;
	
	public static final int FB_HIGH_SCORE_GET_ERROR = 22;
	public static final int FB_HIGH_SCORE_SUCCESS = 23;

	public static final int FB_GIFT_SENDING_ERROR = 24;
	public static final int FB_GIFT_SENDING_CANCELLED = 25;
	public static final int FB_GIFT_SENT = 26;
	//Challenge
	public static final int FB_CHALLENGE_SENDING_ERROR = 27;
	public static final int FB_CHALLEGE_CANCELLED = 28;
	public static final int FB_CHALLEGE_SENT = 29;
	//Invite
	public static final int FB_INVITE_SENDING_ERROR = 30;
	public static final int FB_INVITE_CANCELLED = 31;
	public static final int FB_INVITE_SENT = 32;
	
	public static final int FB_PAGELIKE_ERROR = 33;
	public static final int FB_PAGELIKE_NEGATIVE = 34;
	public static final int FB_PAGELIKE_POSITIVE = 35;
	
	public static final int FB_FRIEND_GET_ERROR = 36;
	public static final int FB_FRIEND_GET_SUCCESS = 37;
	
	public static final int  MAIL_SEND_ERROR = 38;
	public static final int  MAIL_SEND_SUCCESS = 39;
	public static final int  MAIL_SEND_CANCLLED = 40;
	public static final int  MAIL_SEND_STORED = 41;
	
	public static final int FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR = 42;
	public static final int FB_REQUEST_RECEIVE_SESSION_ERROR = 43;
	
	public static final int FB_INCOMING_REQUEST_ERROR = 44;
	public static final int FB_INCOMING_REQUEST_NEW = 45;
	public static final int FB_NO_NEW_INCOMING_REQUEST = 46;
	
	public static final int FB_CHALLENGE_RECEIVE = 47;
	public static final int FB_GIFT_RECEIVE = 48;
	public static final int FB_INVITE_RECEIVE = 49;
	
	public static final int FB_INVALID_IMAGE_FILE = 50;
	public static final int FB_PHOTO_POST_ERROR = 51;
	public static final int FB_PHOTO_POST_SUCCESS = 52;
	
	/**
	 * Host Activity set by setActivity. It is the Context for sessions, dialogs and assets, and
	 * its UI thread runs the requests. Most methods dereference it without a null check, so it
	 * must be set before they are called.
	 */
	static Activity activity = null;
	  
	  /**
	   * Request codes for the permission requests. onActivityResult dispatches purely on these
	   * values, 1001 to 1005, so the host Activity's own request codes must stay outside that
	   * range, or their results would trigger a replay here.
	   */
	  public static int REAUTH_ACTIVITY_CODE = 1001;
	  public static int REAUTH_PUBLISH_SCORE_CODE = REAUTH_ACTIVITY_CODE + 1;
	  public static int REAUTH_PUBLISH_MESSAGE_CODE = REAUTH_ACTIVITY_CODE + 2;
	  public static int REAUTH_RESET_SCORE_CODE = REAUTH_ACTIVITY_CODE + 3;
	  public static int REAUTH_POST_PHOTO_CODE = REAUTH_ACTIVITY_CODE + 4;
	  
		/**
		 * Pending auto-post state: the callback address and a Bundle of the six post arguments,
		 * saved when publish permission must be requested first. onActivityResult reads them back
		 * under REAUTH_PUBLISH_MESSAGE_CODE to replay the post.
		 */
		private static long fbAutoPostCallback = 0;
		private static Bundle autoPostParams = null;
		
		/**
		 * Callback slot shared by postScore and deleteScore. A delete that waits for permission
		 * while a post is also waiting replaces the post's callback address. score holds the value
		 * postScore replays.
		 */
		private static long fbPostScoreCallback = 0;
		private static double score = 0;
		
		/**
		 * Pending photo state: the callback address plus the image path and message, replayed by
		 * onActivityResult under REAUTH_POST_PHOTO_CODE.
		 */
		private static long fbPostPhotoCallback = 0;
		private static Bundle postPhotoParams = null;
	 
		/**
		 * Callback address that onActivityResult uses when it handles the REAUTH_ACTIVITY_CODE
		 * read-permission result.
		 */
		private static long userDetailCallback = 0;
		
	private static Session.StatusCallback statusCallback = new SessionStatusCallback();
	 
	/**
	 * Makes sure an active Session exists. If none is active, it restores one from the saved-state
	 * bundle or creates a fresh one bound to activity, then makes it active. setActivity must run
	 * first, because both paths build the Session with activity. If a session is already active,
	 * nothing changes.
	 */
	public static void onCreate(Bundle bundle)
	{
		
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);	
		Session session = Session.getActiveSession();
		if (session == null) 
		{
			if (bundle != null) 
			{
				session = Session.restoreSession(activity, null, statusCallback, bundle);
			}
			if (session == null) 
			{
				session = new Session(activity);
			}

			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a token was cached from an earlier login, so the session
			// is opened right away and a returning user is logged in without calling
			// loginFacebook. A plain CREATED session is left for loginFacebook to open.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
			{
				session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback));
			}

		}

	}
	
	/**
	 * Both methods dereference the active session without a null check, so onCreate must have set
	 * one before onStart runs.
	 */
	public static void onStart()
	{
		Session.getActiveSession().addCallback(statusCallback);
	}
	
	public static void onStop()
	{
		Session.getActiveSession().removeCallback(statusCallback);
	}
	
	public static void onResume()
	{
		
	}
	
	/**
	 * True only for a non-null active session in the opened state; sendRequestToFriends uses it as
	 * its gate.
	 */
	private static boolean isFacebookSessionActive()
	{
		Session session = Session.getActiveSession();
		if ( session != null)
		{
			if (session.isOpened() == true)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	
	/**
	 * Must be called from the host Activity's onActivityResult. The result goes to the active
	 * Session first, so any granted permission is recorded before a replay re-checks
	 * getPermissions. RESULT_OK replays the stored call with its saved arguments. Any other result
	 * sends ERROR_PUBLISH_PERMISSION_ERROR to the stored callback, or ERROR_READ_PERMISSION_ERROR
	 * for REAUTH_ACTIVITY_CODE. The method returns before touching the session when no activity is
	 * set.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(activity == null)
			return;
		
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		
		if(requestCode == REAUTH_PUBLISH_SCORE_CODE)
		{
			if(resultCode == Activity.RESULT_OK)
				postScore( fbPostScoreCallback, score );
			else
				nativeFBMessageCallback(fbPostScoreCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to post score");
		}
		else if(requestCode == REAUTH_RESET_SCORE_CODE)
		{
			if(resultCode == Activity.RESULT_OK)
				deleteScore(fbPostScoreCallback);
			else
				nativeFBMessageCallback(fbPostScoreCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to delete score");
		}
		else if(requestCode == REAUTH_POST_PHOTO_CODE)
		{
			// postPhotoParams is only filled when postPhoto had to request permission. The
			// replayed postPhoto checks the permission again and requests it once more if the
			// session still lacks it.
			if(resultCode == Activity.RESULT_OK)
				postPhoto(fbPostPhotoCallback, postPhotoParams.getString("imagePath"), 
						postPhotoParams.getString("message"));
			else
				nativeFBMessageCallback(fbPostPhotoCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to post photo");
		}
		else if(requestCode == REAUTH_PUBLISH_MESSAGE_CODE)
		{
			if(resultCode == Activity.RESULT_OK)
				autoPostMessageOnWall(fbAutoPostCallback, autoPostParams.getString("name"), autoPostParams.getString("caption"), 
						autoPostParams.getString("message"), autoPostParams.getString("description"), autoPostParams.getString("picture"), 
						autoPostParams.getString("link"));
			else
				nativeFBMessageCallback(fbAutoPostCallback, ERROR_PUBLISH_PERMISSION_ERROR, "User didn't give publish permission to auto post message");
		}
		else if(requestCode == REAUTH_ACTIVITY_CODE) 
		{
            if (resultCode == Activity.RESULT_OK)
            {
            	//user has allowed
            	getUserDetails(userDetailCallback, true);  
            }
            else
            {
            	  //did not give permission
            	 nativeFBUserDetailsCallback(userDetailCallback, ERROR_READ_PERMISSION_ERROR,
            	 		 "error;User did not give reading permission: email;", "");
            }
        }
	
	}
	
	/**
	 * Stores the active session in the bundle that onCreate later hands to Session.restoreSession
	 * after the Activity is recreated.
	 */
	public static void onSaveInstanceState(Bundle bundle)
	{
		 Session session = Session.getActiveSession();
	     Session.saveSession(session, bundle);
	}

	
	
	/**
	 * Opens a session with the user_friends and email read permissions and, once it is open, looks
	 * up the user ID so the login result can carry it. Failures go to nativeFBSessionCallback as
	 * FB_LOGIN_FAILED or FB_LOGIN_PERMISSION_DENIED. Success is reported later by requestUserID,
	 * not by this method. Assumes onCreate has set an active session.
	 */
	public static void loginFacebook(final long callbackAddr, boolean publishPermission)
	{
		Session session = Session.getActiveSession();
		
		// isOpened and isClosed are both false only before the session has been opened, so the
		// existing Session object is opened in place. A session that was already opened or closed
		// is not reopened here; openActiveSession below replaces it, showing login UI if needed.
		if(!session.isOpened() && !session.isClosed())
		{
			// CASE::::> USER IS NOT LOGGED IN
			Session.OpenRequest request = new Session.OpenRequest(activity);
			
			request.setPermissions(new String[]{"user_friends", "email"});
			request.setCallback(new Session.StatusCallback() 
			{
				
				@Override
				public void call(Session session, SessionState state,
						Exception exception) 
				{
					// The status callback runs on each state change. An exception is reported once
					// and ends handling. Only the opened state starts the user ID lookup, so
					// intermediate states send nothing to native code.
					if(exception != null)
					{
						int responseCode = FB_LOGIN_FAILED;
						String responseMessage = exception.getMessage(); 
						 // Denial is detected by text in the exception message. Any other
						 // exception keeps FB_LOGIN_FAILED and passes the SDK's message through.
						 if(exception.getLocalizedMessage().contains("The user denied the app"))
						 {
							  responseMessage = "User has disallow to use his facebook account to be used by your app/game.";
							  responseCode = FB_LOGIN_PERMISSION_DENIED;
						 }
						nativeFBSessionCallback(callbackAddr, responseCode, responseMessage, "");
						return;
					}
					
					if(session.isOpened())
					{
						requestUserID(callbackAddr);	
					}
				}
			});
			
			session.openForRead(request);
			
		}
		else 
		{ 
			// Session is already opened or closed
			List<String> readPermissions = new ArrayList<String>();
			
			final String[] PERMISSION_ARRAY_READ = {"user_friends", "email"};
			readPermissions = Arrays.asList(PERMISSION_ARRAY_READ);
			// The callback mirrors the one above: the same error-to-code mapping, and the same
			// requestUserID call once the session is open.
			Session.openActiveSession(activity, true, readPermissions, new Session.StatusCallback() 
			{

			          public void call(Session session, SessionState state, Exception exception) 
			          {
			        	  if(exception != null)
			      		{
			      			int responseCode = FB_LOGIN_FAILED;
			      			String responseMessage = exception.getMessage(); 
			        		  if(exception.getLocalizedMessage().contains("The user denied the app"))
			        		  {
			        			  responseMessage = "User has disallow to use his facebook account to be used by your app/game.";
			        			  responseCode = FB_LOGIN_PERMISSION_DENIED;
			        		  }
			        		  nativeFBSessionCallback(callbackAddr, responseCode, responseMessage, "");
			        		  return;
			      		}
			      		
			      		if(session.isOpened())
			      		{
			      			requestUserID(callbackAddr);	
			      		}
			        	  
			          }
			 });
		}
	}
	
	/**
	 * Fetches the "me" object and reports FB_LOGIN_SUCCESSFUL with the user's id as data. The
	 * success code is sent even when the lookup fails or returns no object; the data is then an
	 * empty string, so login success never depends on this lookup. Nothing is sent if the session
	 * is no longer open when the Runnable runs.
	 */
	private static void requestUserID(final long callbackAddr)
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Session session = Session.getActiveSession();
				if((session != null) && session.isOpened())
				{
					String graphPath = "me";

					Bundle params = new Bundle();
							params.putString("fields", "id");
					Request userIDRequest = Request.newGraphPathRequest(session, graphPath, 
					new Request.Callback() 
					{
						public void onCompleted(Response response) 
						{
							String userID = "";
							
							FacebookRequestError error = response.getError();
							if (error == null)
							{
									GraphObject obj = response.getGraphObject();
									if (obj != null)
									{
										userID = (String) obj.getProperty("id");
								
									}
							}
						nativeFBSessionCallback(callbackAddr, FB_LOGIN_SUCCESSFUL, "Login Success!", userID);
					
						}
					});

					userIDRequest.executeAsync();	
				}
			}
		});
	}
	/**
	 * Closes the session and clears its cached token, so onCreate will not reopen it on the next
	 * start. If the session is already closed, no callback is sent at all. Assumes an active
	 * session exists.
	 */
	public static void logoutFacebook(long callbackAddr)
	{
		Session session = Session.getActiveSession();
        if (!session.isClosed()) 
        {
            session.closeAndClearTokenInformation();
            nativeFBSessionCallback(callbackAddr, FB_LOGOUT_SUCCESSFUL, "Logout OKIE!!", "");
        }
	}
	
	/**
	 * Shows a web dialog for the given action, built on the UI thread because it creates views.
	 * FLAG_FULLSCREEN on its window hides the status bar. A non-cancel error gives
	 * FB_NORMAL_MESSAGE_ERROR with the error text. A cancel exception gives
	 * FB_NORMAL_MESSAGE_CANCELLED, and so does an empty result Bundle. A non-empty result gives
	 * FB_NORMAL_MESSAGE_PUBLISHED.
	 */
	private static void showDialogWithoutNotificationBar(final String action, final Bundle params, final long callbackAddr) 
    {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				WebDialog dialog = (new WebDialog.Builder(activity,
			            Session.getActiveSession(),
			            action,
			            params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			                public void onComplete(Bundle values, FacebookException error) {
			                    if (error != null && !(error instanceof FacebookOperationCanceledException)) 
			                    {
			                        int errorCode = FB_NORMAL_MESSAGE_ERROR;
			                        String errorString = error.toString();
			                        
			                        nativeFBMessageCallback(callbackAddr, errorCode, errorString);
			                    } else if (error instanceof FacebookOperationCanceledException) 
			                    {
			                    	 nativeFBMessageCallback(callbackAddr, FB_NORMAL_MESSAGE_CANCELLED, "User Cancelled Message Publishing");
			                    } 
			                    else {
			                        // When the dialog finishes without an error but returns no
			                        // values, the result counts as a cancel, not as a publish.
			                        if (values.isEmpty()) {
			                        	 nativeFBMessageCallback(callbackAddr, FB_NORMAL_MESSAGE_CANCELLED, "User Cancelled Message Publishing");
			                        } else {
			                        	 nativeFBMessageCallback(callbackAddr, FB_NORMAL_MESSAGE_PUBLISHED, "Message Published - Success!");
			                        }
			                    }                    
			                }
			            }).build();
			    Window dialog_window = dialog.getWindow();
			    dialog_window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
			                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    dialog.show();
			}
		});
        
    }
	
	/**
	 * Feed-dialog variant of posting. The user sees and confirms the post in the dialog, and this
	 * method neither checks nor requests publish permission. The six arguments become the feed
	 * parameters name, caption, message, description, picture and link.
	 */
	private static void postMessageOnWall(final long callbackAddr, String heading, String caption, String message,
			String description, String badgeIconURL, String deeplinkURL)
	{
		Bundle params = new Bundle();
		params.putString("name", heading);
        params.putString("caption", caption);
        params.putString("message", message);
        params.putString("description", description);
        params.putString("picture", badgeIconURL);
        params.putString("link", deeplinkURL);

        showDialogWithoutNotificationBar("feed", params, callbackAddr);
	}

	/**
	 * Posts to the user's feed through the Graph API with no dialog. Without publish_actions, it
	 * starts a permission request under REAUTH_PUBLISH_MESSAGE_CODE and saves its arguments; the
	 * post happens only when onActivityResult replays this method. With the permission, it POSTs
	 * to me/feed and reports FB_AUTO_MESSAGE_PUBLISHED or an error code. Returns silently when no
	 * activity is set.
	 */
	private static void autoPostMessageOnWall(final long callbackAddr, final String heading, final String caption, final String message,
			final String description, final String badgeIconURL, final String deeplinkURL)
	{
		if(!isActivityLive())
			return;
		
		Session activeSession = Session.getActiveSession();

		final String[] PERMISSION_ARRAY_PUBLISH = {"publish_actions"};
		List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
		
		// CASE::::>User does not have publish permission
	    if (! activeSession.getPermissions().containsAll(permissionList)) 
	    {
	    	// YES we have facebook session active and need your publish permission

	    	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissionList)
	    			.setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(REAUTH_PUBLISH_MESSAGE_CODE);
	    	
	        // The permission request completes later, through the Activity result. The arguments
	        // saved just below are therefore in place by the time onActivityResult reads them for
	        // the replay.
	        activeSession.requestNewPublishPermissions(newPermissionsRequest);
	        
	        // Save the callback address
	        fbAutoPostCallback = callbackAddr;
	        autoPostParams = null;
	        autoPostParams = new Bundle();
	        autoPostParams.putString("name", heading);
	        autoPostParams.putString("caption", caption);
	        autoPostParams.putString("message", message);
	        autoPostParams.putString("description", description);
	        autoPostParams.putString("picture", badgeIconURL);
	        autoPostParams.putString("link", deeplinkURL);
	        
	    }
		// CASE::::>User Already have app publish permission
		else
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{

					Session session = Session.getActiveSession();
					if((session != null) && session.isOpened())
					{
						String graphPath = "me/feed";
						Bundle params = new Bundle();
						params.putString("name", heading);
				        params.putString("caption", caption);
				        params.putString("message", message);
				        params.putString("description", description);
				        params.putString("picture", badgeIconURL);
				        params.putString("link", deeplinkURL);
						Request postMessageRequest = new Request(session, graphPath, params, HttpMethod.POST, 
								new Request.Callback() 
								{
									
									@Override
									public void onCompleted(Response response) 
									{
										FacebookRequestError error = response.getError();
	    								if(error == null)
	    								{
	 									   nativeFBMessageCallback(callbackAddr, FB_AUTO_MESSAGE_PUBLISHED, "Success");
	    								}
	    								else
	    								{
	    									String errorString = error.toString();
	    									int errorCode = FB_AUTO_MESSAGE_ERROR;
	    								    // A request status of -1 means no HTTP status came
	    								    // back. The posting, reading and friend methods all
	    								    // report it as ERROR_INTERNET_NOT_AVAILABLE with a
	    								    // fixed message instead of the SDK error text.
	    								    if(error.getRequestStatusCode() == -1)
	    								    {
	    								    	errorCode = ERROR_INTERNET_NOT_AVAILABLE;
	    								    	errorString = "Internet connection error";
	    								    }
	    								    
	    									// Callback the result
	    									nativeFBMessageCallback(callbackAddr, errorCode, errorString);
	    								}
									}
								});
						
					     Request.executeBatchAsync(postMessageRequest);
					}
				
				}
			});
		}
	}
	

	/**
	 * Uses the same permission pattern as autoPostMessageOnWall, under REAUTH_PUBLISH_SCORE_CODE,
	 * then POSTs the score to me/scores and reports FB_SCORE_POSTED or an error code.
	 */
	private static void postScore(final long callbackAddr, final double score) 
	{
		
		if(!isActivityLive())
			return;
		
		Session activeSession = Session.getActiveSession();

		final String[] PERMISSION_ARRAY_PUBLISH = {"publish_actions"};
		List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
		
		// CASE::::>User does not have publish permission
	    if (! activeSession.getPermissions().containsAll(permissionList)) 
	    {
	    	// YES we have facebook session active and need your publish permission

	    	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissionList)
	    			.setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(REAUTH_PUBLISH_SCORE_CODE);
	    	
	        activeSession.requestNewPublishPermissions(newPermissionsRequest);
	        
	        // Save the callback address
	        fbPostScoreCallback = callbackAddr;
	        CoreSocialManager.score = score;
	        
	    }
		// CASE::::>User Already have app publish permission
		else
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{

					Session session = Session.getActiveSession();
					if((session != null) && session.isOpened())
					{
						String graphPath = "me/scores";
						Bundle params = new Bundle();
						
						// The double is formatted with Java's default conversion, so 1500.0 is
						// sent as "1500.0" and 12.5 as "12.5".
						String scoreString = new StringBuilder().append(score).toString();

						params.putString("score", scoreString);
						Request postScoreRequest = new Request(session, graphPath, params, HttpMethod.POST, 
								new Request.Callback() 
								{
									
									@Override
									public void onCompleted(Response response) 
									{
										FacebookRequestError error = response.getError();
	    								if(error == null)
	    								{
	    									nativeFBMessageCallback(callbackAddr, FB_SCORE_POSTED, "Success!");
	    								}
	    								else
	    								{ 
	    									int errorCode = FB_SCORE_POSTING_ERROR;
	    									String errorString = error.toString();
	    									if(error.getRequestStatusCode() == -1)
	    									{
	    									    errorCode = ERROR_INTERNET_NOT_AVAILABLE;
	    									    errorString = "Internet connection error";
	    									}
	    									nativeFBMessageCallback(callbackAddr, errorCode, errorString);
	    								}
									}
								});
						
					     Request.executeBatchAsync(postScoreRequest);
					}
				
				}
			});
		}
	}
	
	/**
	 * Removes the user's score with a DELETE on me/scores, after the same publish-permission check
	 * under REAUTH_RESET_SCORE_CODE. Only the callback address needs saving, because the delete
	 * takes no arguments.
	 */
	private static void deleteScore(final long callbackAddr)
	{
		if(!isActivityLive())
			return;
		
		Session activeSession = Session.getActiveSession();

		final String[] PERMISSION_ARRAY_PUBLISH = {"publish_actions"};
		List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
		
		// CASE::::>User does not have publish permission
	    if (! activeSession.getPermissions().containsAll(permissionList)) 
	    {
	    	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissionList)
	    			.setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(REAUTH_RESET_SCORE_CODE);
	    	
	        activeSession.requestNewPublishPermissions(newPermissionsRequest);
	        fbPostScoreCallback = callbackAddr;
	    }
		// CASE::::>User Already have app publish permission
		else
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{

					Session session = Session.getActiveSession();
					if((session != null) && session.isOpened())
					{
						String graphPath = "me/scores";
						Bundle params = new Bundle();
						
						Request deleteScoreRequest = new Request(session, graphPath, params, HttpMethod.DELETE, 
								new Request.Callback() 
								{
									
									@Override
									public void onCompleted(Response response) 
									{
										FacebookRequestError error = response.getError();
	    								if(error == null)
	    								{
	    									nativeFBMessageCallback(callbackAddr, FB_SCORE_DELETED, "Success!");
	    								}
	    								else
	    								{
	    									int errorCode = FB_SCORE_DELETE_ERROR;
	    									String errorString = error.toString();
	    									if(error.getRequestStatusCode() == -1)
	    									{
	    									    errorCode = ERROR_INTERNET_NOT_AVAILABLE;
	    									    errorString = "deleteScore: Internet connection error";
	    									}
	    									nativeFBMessageCallback(callbackAddr, errorCode, errorString);
	    								}
									}
								});
						
					     Request.executeBatchAsync(deleteScoreRequest);
					}
				
				}
			});
		}
	}
	
	/**
	 * Reads the application's scores from the "/<appID>/scores" path, so setAppID must be called
	 * first. Unlike the posting methods, it checks no permission. Each entry becomes
	 * "score;<n>;name;<name>;user_id;<id>;", and the entries are concatenated, so two entries give
	 * six key/value pairs in one string. The catch only covers posting the Runnable; exceptions
	 * thrown inside the response callback do not reach it.
	 */
	private static void getHighScores(final long callbackAddr)
	{
		try
		{ 
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					Session session = Session.getActiveSession();
					if((session != null) && session.isOpened())
					{
						String graphPath = "/" + appID + "/scores";
				
						Request highScoreRequest = Request.newGraphPathRequest(session, graphPath, new Request.Callback() 
						{
			            	 
			                @SuppressWarnings("static-access")
							@Override
			                public void onCompleted(Response response) {
			                	
			                	FacebookRequestError fbError = response.getError();
			    				
			                	if(fbError != null)
			      				{
			                		int errorCode = FB_HIGH_SCORE_GET_ERROR;
			                		String errorString = fbError.toString();
			                		if(fbError.getRequestStatusCode() == -1)
			                		{
			                			errorCode = ERROR_INTERNET_NOT_AVAILABLE;
			                			errorString = "getFriends: Internet connection error";
			                		}
			                		nativeFBHighScoreCallback(callbackAddr, errorCode, errorString, "");
			      					return;
			      				}
			                	
			                
			                	
			                	GraphObject obj = response.getGraphObject();
		
			                	
			                	JSONArray dataObject = (JSONArray) obj.getProperty("data");
			                	
			                	
			                	String resultString = "";
	                			int totalResults =  dataObject.length();
	                			for(int i = 0; i < totalResults; i++ )
	                			{
	                				// A JSONException skips the rest of that one entry only.
	                				// Pieces already appended stay, so an entry without a "user"
	                				// object contributes just its "score;<n>;" pair.
	                				try 
	                				{
										JSONObject innerGraphObject = dataObject.getJSONObject(i);
										long score = innerGraphObject.getLong("score");
										resultString += "score" + ";" + score + ";";
										JSONObject userGraphObject = innerGraphObject.getJSONObject("user");
										String username = userGraphObject.getString("name") + "";
										resultString += "name" + ";" + username + ";";
										String userID = userGraphObject.getString("id") + "";
										resultString += "user_id" + ";" + userID + ";";
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
	                			}
	                			
	                			nativeFBHighScoreCallback(callbackAddr, FB_HIGH_SCORE_SUCCESS, "Got Score List - Success", resultString);
			                }
			            });
					     Request.executeBatchAsync(highScoreRequest);
					}
				
				}
			});
		     
		}catch(Exception e)
		{
			nativeFBHighScoreCallback(callbackAddr, FB_HIGH_SCORE_GET_ERROR, "Got Error while fetching score list", "");
		}
	    	
	}
	
	/**
	 * Appends one "key;value;" pair taken from the graph object. The key "id" is renamed
	 * "user_id", and an absent property gives an empty value. For an id of "42" the result is
	 * "user_id;42;"; a missing email appends "email;;". The property is cast to String, so it must
	 * be a string or absent.
	 */
	static String addUserData(String resultString, GraphObject object, String searchParameter) 
	{
		String value = "";
		if(object.getProperty(searchParameter) != null)
		{
			value = (String) object.getProperty(searchParameter);
		}
		
	
		if(searchParameter.equalsIgnoreCase("id"))
			resultString += "user_id" + ";";
		else
			resultString += searchParameter + ";";

		resultString += value + ";";
		
		return resultString;
	}
	
	
	/**
	 * Fetches the listed profile fields for "me" and reports them as one string. It starts with
	 * the access token, followed by key;value; pairs for id, email, first_name, last_name, gender,
	 * location and hometown. Errors go to nativeFBUserDetailsCallback as FB_USER_DETAIL_ERROR or
	 * ERROR_INTERNET_NOT_AVAILABLE; a response without a graph object sends nothing.
	 * onActivityResult also replays it after REAUTH_ACTIVITY_CODE succeeds.
	 */
	private static void getUserDetails(final long callbackAddr, final boolean isGetEmailID) 
	{
		try
		{ 
			if(activity == null)
				return;
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					final Session session = Session.getActiveSession();
					if((session != null) && session.isOpened())
					{
						String graphPath = "me";
						Bundle params = new Bundle();
						params.putString("fields", "email, name,first_name,last_name,location,gender,hometown,picture");
						
						Request userDetailsRequest = Request.newGraphPathRequest(session, graphPath, new Request.Callback() 
						{
							@Override
							public void onCompleted(Response response) 
							{
				
			                	FacebookRequestError error = response.getError();
			                	
			    				if(error != null)
			    				{
			    					int errorCode = FB_USER_DETAIL_ERROR;
			    					String errorString = error.toString();
			    					if(error.getRequestStatusCode() == -1)
			    					{
			    						errorCode = ERROR_INTERNET_NOT_AVAILABLE;
			    						errorString = "Internet connection error";
			    					}
			    					nativeFBUserDetailsCallback(callbackAddr, errorCode, errorString, "");
			    					return;
			    				}
			    		
			                	String resultString = "";
			                	GraphObject obj = response.getGraphObject();
			                	
			                	
			                	if(obj != null)
			                	{
			                		// The token leads the string, so native code receives it
			                		// together with the profile, e.g.
			                		// "token;<token>;user_id;<id>;email;<email>;...".
			                		resultString += "token" + ";" + session.getAccessToken() + ";";
			                		resultString = addUserData(resultString, obj, "id");
			                		resultString = addUserData(resultString, obj, "email");
			                		resultString = addUserData(resultString, obj, "first_name");
			                		resultString = addUserData(resultString, obj, "last_name");
			                		resultString = addUserData(resultString, obj, "gender");
			                		
			            
			                		// location and hometown are nested objects, and only their
			                		// "name" is used. An absent one still writes its key with an
			                		// empty value, "location;;". Every success string therefore
			                		// has all eight keys in the same order.
			                		JSONObject locationObject = (JSONObject) obj.getProperty("location");
			                		resultString += "location" + ";";
			                		boolean locationFound = false;
			                		if(locationObject != null)
			                		{
			                			if(locationObject.has("name"))
			                			{
			                				try
			                				{
				                				String locationString = locationObject.getString("name");
				                				resultString += locationString + ";";
				                				locationFound = true;
			                				}catch (JSONException e) 
			                				{
												e.printStackTrace();
											}
			                			}
			                		}
			                		if(!locationFound)
			                			resultString += ";";
			                		
			                		//HOMETOWN
			                		boolean hometownFound = false;
			                		resultString += "hometown" + ";";
			                		JSONObject homeObject = (JSONObject) obj.getProperty("hometown");
			                		if(homeObject != null)
			                		{
			                			if(homeObject.has("name"))
			                			{
			                				try
			                				{
				                				String homeString = homeObject.getString("name");
				                				resultString += homeString + ";";
				                				hometownFound = true;
			                				}catch (JSONException e) 
			                				{
												e.printStackTrace();
											}
			                			}
			                		}
			                		if(!hometownFound)
			                			resultString += ";";
			                	
			                		
			                		nativeFBUserDetailsCallback(callbackAddr, FB_USER_DETAIL_SUCCESS, "Success", resultString);
			                	}
							}
						});
						

						// set additional fields
						userDetailsRequest.setParameters(params);

						userDetailsRequest.executeAsync();
					}
				}
			});
			
	    }catch(Exception e)
		{
	    	e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Uploads an image with a message to me/photos. Without publish_actions, it requests the
	 * permission under REAUTH_POST_PHOTO_CODE and saves the path and message for the replay.
	 * Success and FB_INVALID_IMAGE_FILE go to nativePhotoPostCallback. Request errors go to
	 * nativeFBMessageCallback, so native code must be ready for either callback on the same
	 * address.
	 */
	private static void postPhoto(final long callbackAddr, String imageFilePath, final String message)
	{
		
		Session activeSession = Session.getActiveSession();

		final String[] PERMISSION_ARRAY_PUBLISH = {"publish_actions"};
		List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
		
		// CASE::::>User does not have publish permission
	    if (! activeSession.getPermissions().containsAll(permissionList)) 
	    {
	    	// YES we have facebook session active and need your publish permission

	    	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissionList)
	    			.setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(REAUTH_POST_PHOTO_CODE);
	    	
	        activeSession.requestNewPublishPermissions(newPermissionsRequest);
	        
	        // Save the callback address
	        fbPostPhotoCallback = callbackAddr;

	        postPhotoParams = null;
	        postPhotoParams = new Bundle();
	        postPhotoParams.putString("message", message);
	        postPhotoParams.putString("imagePath", imageFilePath);
	        
	    }
		// CASE::::>User Already have app publish permission
		else
		{
	
			// Assets are tried first, so a relative path such as "images/share.png" is resolved
			// inside the app's assets before the file system is tried. If neither source decodes,
			// the invalid-file code is sent right away and no request is made.
			Bitmap bitmap = getBitmapFromAsset(imageFilePath);
			if(bitmap == null)
				bitmap = BitmapFactory.decodeFile(imageFilePath);
			
			final Bitmap finalbitmap = bitmap;
			if(finalbitmap == null)
			{
				nativePhotoPostCallback(callbackAddr, FB_INVALID_IMAGE_FILE, imageFilePath + " not found." );
				return;
			}
			try
			{
				
			activity.runOnUiThread(new Runnable() {
				
				
				
				@Override
				public void run() 
				{
					Session session = Session.getActiveSession();
					if((session != null) && session.isOpened())
					{
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 100 has no effect. The encoded
						// bytes are uploaded as the "photo" parameter.
						finalbitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArray = stream.toByteArray();
						
						String graphPath = "me/photos";
						Bundle photoParams = new Bundle();
						
						photoParams.putByteArray("photo", byteArray);
						photoParams.putString("message", message);
						
						Request postPhotoRequest = new Request(session, graphPath, photoParams, HttpMethod.POST, 
								new Request.Callback() 
								{
									
									@Override
									public void onCompleted(Response response) 
									{
										FacebookRequestError error = response.getError();
	    								if(error == null)
	    								{
	    									nativePhotoPostCallback(callbackAddr, FB_PHOTO_POST_SUCCESS, "Success" );
	    								}
	    								else
	    								{
	    									int errorCode = FB_PHOTO_POST_ERROR;
	    									String errorString = error.toString();
	    									if(error.getRequestStatusCode() == -1)
	    									{
	    										errorCode = ERROR_INTERNET_NOT_AVAILABLE;
	    										errorString = "postPhoto: Internet connection error";
	    									}
	    									nativeFBMessageCallback(callbackAddr, errorCode, errorString);
	    								}
									}
									
								});
						
					     Request.executeBatchAsync(postPhotoRequest);
					}
				
				}
			});
			
			}catch(Exception e)
			{
				e.printStackTrace();
				// This catch covers only the call to runOnUiThread. Failures inside the Runnable
				// or the request callback do not reach it.
				final String errorMessage = e.toString();
				nativePhotoPostCallback(callbackAddr, FB_PHOTO_POST_ERROR, errorMessage);
			}
		}
	}
	
	/**
	 * Returns null when the asset cannot be opened or decoded. A failed open leaves the stream
	 * null, and BitmapFactory.decodeStream returns null for a null stream. The stream is closed
	 * afterwards, and errors on close are ignored.
	 */
	private static Bitmap getBitmapFromAsset(String strName)
	 {
	     AssetManager assetManager = activity.getAssets();
	     InputStream istr = null;
	     try {
	         istr = assetManager.open(strName);
	     } catch (IOException e) 
	     {
	     }
	     Bitmap bitmap = BitmapFactory.decodeStream(istr);
	     try {
	         if (istr != null)
	             istr.close();
	     } catch (IOException e)
	     {
	     }
	     return bitmap;
	 }
	
	//*************************    CHALLENGES SECTION   ***************************************************************
	
	static long incomingCallback = 0;
	/**
	 * Callback addresses for incoming requests, set together by setIncomingRequestCallback.
	 * checkAnyIncomingRequest reports through incomingCallback.
	 */
	private static long requestReceivedCallback = 0;
	/**
	 * Request kinds. sendRequestToFriends writes one into each request's "data" JSON, and
	 * processRequestID reads it back to choose the received code.
	 */
	private static final int REQUEST_GIFT = 0;
	private static final int REQUEST_CHALLENGE = 1;
	private static final int REQUEST_INVITE = 2;
	
	/**
	 * Friend filters for getFriends: all friends, only entries that carry the "installed" field,
	 * or only entries without it.
	 */
	public static final int FRIEND_ALL = 0;
	public static final int FRIEND_INSTALLED = 1;
	public static final int FRIEND_NOT_INSTALL = 2;
	
	private static void setIncomingRequestCallback(long incomingCallbackAddress, long requestReceiveCallbackAddress)
	{
		incomingCallback = incomingCallbackAddress;
		requestReceivedCallback = requestReceiveCallbackAddress;
	}
	
	/**
	 * Lists the user's pending app requests and reports their IDs, joined with commas, through
	 * incomingCallback; setIncomingRequestCallback must have set it first. Returns without any
	 * callback when the session is not open or the response has no graph object.
	 */
	private static void checkAnyIncomingRequest()
	{
		final Session session = Session.getActiveSession();
		if((session != null) && session.isOpened())
		{
			
			
			try
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						if((session != null) && session.isOpened())
						{
							String graphPath = "me/apprequests";
							Request incomingRequestsRequest = Request.newGraphPathRequest(session, graphPath, new Request.Callback() 
							{
				
				                @Override
				                public void onCompleted(Response response) 
				                {
									
				                	FacebookRequestError fbError = response.getError();
				    				if(fbError != null)
				    				{
				    					int errorCode = FB_INCOMING_REQUEST_ERROR;
				    					String errorString = fbError.toString();
				    					if(fbError.getRequestStatusCode() == -1)
				    					{
				    						errorCode = ERROR_INTERNET_NOT_AVAILABLE;
				    						errorString = "incoming requests: Internet connection error";
				    					}
				    					// Error reports put an empty ID list in the third argument
				    					// and the message in the fourth, the same order the
				    					// success report uses.
				    					nativeIncomingRequestCallback(incomingCallback, errorCode, "", errorString);
				    					return;
				    						
				    				}
				    		
									
									GraphObject obj = response.getGraphObject();
									if(obj == null)
										return;
									
									JSONArray dataObject = (JSONArray) obj.getProperty("data");
									
									
									String resultString = "";
		                			int totalResults =  dataObject.length();
		                			
		                			for(int i = 0; i < totalResults; i++ )
		                			{
		                				try 
		                				{
											JSONObject innerGraphObject = dataObject.getJSONObject(i);
											
											String requestID = innerGraphObject.getString("id") ;
											
											if(requestID != null && requestID != "" )
											{
												if(resultString.length() > 0)
													resultString += ",";

												// A request ID may have the form "<request>_<user>",
												// and only the part before the first underscore is
												// kept. Thus "123_456" and "789" give "123,789".
												String[] requestIDAndUserID = requestID.split("_");
												resultString += requestIDAndUserID[0];
											}
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
		                			}
		                			
		                			  // When no IDs were gathered, the code is
		                			  // FB_NO_NEW_INCOMING_REQUEST and the ID string is empty.
		                			  int responseCode = FB_NO_NEW_INCOMING_REQUEST;
		                			  String messageString = "No, new incoming request.";
		                			  
		                			  if(resultString.length() > 0)
		                			  {
		                				  responseCode = FB_INCOMING_REQUEST_NEW;
		                				  messageString = "Success!";
		                			  }
		                			 
		                			  
		                			  System.out.println("Incoming REQUEST IDs: " + resultString);
		                			  nativeIncomingRequestCallback(incomingCallback, responseCode, resultString, messageString);
		                			 
				                }
				            });
						     Request.executeBatchAsync(incomingRequestsRequest);
							
						}
					}
				});
				
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			
		}
	}

	//**************************************************************************************************************
												//SEND REQUEST
	//**************************************************************************************************************
	
	private static void sendRequestToFriends(final long callbackAddr, String friends, int requestType, String message, String requestData)
	{
		
		// Requires an activity and an open session, and otherwise returns without any callback. It
		// picks result codes and a dialog title by request type; REQUEST_CHALLENGE and unknown
		// types keep the challenge defaults. It packs requestType and the caller's pairs into the
		// "data" JSON and shows the apprequests dialog addressed to the friends string.
		if(activity == null)
			return;
		if(isFacebookSessionActive() == false)
			return;
		
		int errorResponseCode = FB_CHALLENGE_SENDING_ERROR;
		int cancelResponseCode = FB_CHALLEGE_CANCELLED;
		int successResponseCode = FB_CHALLEGE_SENT;
		
		String title = "Challenge Friends";

		switch (requestType) 
		{
		case REQUEST_GIFT:
			errorResponseCode = FB_GIFT_SENDING_ERROR;
			cancelResponseCode = FB_GIFT_SENDING_CANCELLED;
			successResponseCode = FB_GIFT_SENT;
			
			title = "Send Gifts";
			break;
		
		case REQUEST_CHALLENGE:
			
			
			break;

		case REQUEST_INVITE:
			errorResponseCode = FB_INVITE_SENDING_ERROR;
			cancelResponseCode = FB_INVITE_CANCELLED;
			successResponseCode = FB_INVITE_SENT;
			
			title = "Invite Friends";
			break;
			
		default:
			break;
		}
		
		Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("title", title);
        params.putString("to", friends);
        
        // requestData alternates keys and values: "level,3,coins,50" yields
        // {"requestType":1,"level":"3","coins":"50"} for a challenge. An odd element count adds no
        // pairs at all. An empty string splits into one empty element, so it too yields only
        // requestType. A pair named requestType would replace the type.
        String[] dataRequestStrings = requestData.split(",");
        
        JSONObject dataObject = new JSONObject();
        try {
	        dataObject.put("requestType", requestType);
			if(dataRequestStrings.length % 2 == 0)
			{
				for(int i = 0 ; i < dataRequestStrings.length; i += 2)
				{
				
					dataObject.put(dataRequestStrings[i], dataRequestStrings[i + 1]);
				}
			}
		
			
	         
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
       
      
        // processRequestID reads this JSON back on the receiving side. There requestType selects
        // the received code, and every other pair is passed on to native code.
        params.putString("data", dataObject.toString());
        
    	showRequestDialog("apprequests", params, callbackAddr, errorResponseCode, successResponseCode, cancelResponseCode);

	}
	
	
	
	/**
	 * Uses the same fullscreen web-dialog pattern as showDialogWithoutNotificationBar, but with
	 * codes supplied by the caller, reported through nativeRequestSentCallback. On success, the
	 * data lists the value of each returned key that starts with "to", each followed by ";", e.g.
	 * "111;222;". Bundle key order is undefined, so the order of the IDs is too.
	 */
	private static void showRequestDialog(final String action, final Bundle params, final long callbackAddr, final int errorCode,
				final int successCode, final int cancelCode)
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				WebDialog dialog = (new WebDialog.Builder(activity,
			            Session.getActiveSession(),
			            action,
			            params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			                public void onComplete(Bundle values, FacebookException error) {
			                    if (error != null && !(error instanceof FacebookOperationCanceledException)) 
			                    {
			                    	String errorMessage = error.getMessage();
			                    	nativeRequestSentCallback(callbackAddr, errorCode, errorMessage, "");
			                    } else if (error instanceof FacebookOperationCanceledException) 
			                    {
			                    	nativeRequestSentCallback(callbackAddr, cancelCode, "User canceled sending request to friend.", "");
			                    	
			                    } 
			                    else 
			                    {
			                        // Completion with no returned values counts as a cancel, just
			                        // like the cancel exception above.
			                        if (values.isEmpty()) 
			                        {
			                    		nativeRequestSentCallback(callbackAddr, cancelCode, "User cancelled sending request to friends.", "");
			                        } else 
			                        {
			                        	String resultString = "";
			                        	Set<String> keys = values.keySet(); 
			
			                        
			                        	Iterator<String> keyList  = keys.iterator();
			                        	while(keyList.hasNext())
			                        	{
			                        		String key = keyList.next();
			                        		if(key.startsWith("to"))
			                        		{
			                        			String friendID = values.getString(key);
			                        			resultString += friendID + ";";
			                        		}
			                        	}
			                        	
			                        	nativeRequestSentCallback(callbackAddr, successCode, "Success", resultString);
			                        }
			                    }                    
			                }
			            }).build();
			    Window dialog_window = dialog.getWindow();
			    dialog_window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
			                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    dialog.show();
				
			}
		});
		
	}
	
	//*************************   RECEIVE REQUEST - Challenge, Gift, invite    ************************************
	
	   private static void processRequestID(final long callbackAddr, final String requestID) 
	   {
		   
		   // processRequestID fetches one app request by ID and reports its type, message, sender,
		   // receiver and extra data through nativeFacebookRequestReceived. It needs only a
		   // session that is not closed, where most other methods require an opened one. A fetch
		   // error reports FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR and deletes the request, and
		   // so does an exception while reading it. A successful read does not delete it.
		   final Session session = Session.getActiveSession();
		   if((session != null) && !session.isClosed())
		   {
			   
			   
			   
			   activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					   // The request ID itself is the Graph path, and no parameters are sent.
					   Request dataFetchRequest = new Request(session, requestID, null, HttpMethod.GET, 
							   new Request.Callback() 
							   {
								   	@Override
								   	public void onCompleted(Response response) 
								   	{
								   		GraphObject graphObject = response.getGraphObject();
								   		FacebookRequestError error = response.getError();
								   		if(error != null)
								   		{
								   			String errorMessage = error.toString();
								   			nativeFacebookRequestReceived(callbackAddr, FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR,
								   					"", "", "", "", "", "", errorMessage);
								   			//Delete the request
								   			deleteRequest(requestID);
								   			
								   			return;
								   		}
								   		
								   		try
								   		{
									   		if(graphObject != null)
									   		{
									   					System.out.println("TESTTTTTT-----" + graphObject.getInnerJSONObject().toString());
					
									   					String message = (String)graphObject.getProperty("message");
									   					
									   					// The "to" and "from" objects are required. If
									   					// either is missing, the read throws and is handled
									   					// like a fetch error: error report, then deletion.
									   					JSONObject receiver = (JSONObject)graphObject.getProperty("to");
									   					final String receiverID = receiver.getString("id");
									   					
									   					JSONObject sender = (JSONObject)graphObject.getProperty("from");
									   					final String senderName = sender.getString("name");
									   					final String senderID = sender.getString("id");
									   					
									   					// Without a "data" field the type stays REQUEST_GIFT,
									   					// so the request is reported as FB_GIFT_RECEIVE.
									   					int requestType = REQUEST_GIFT;
														String resultString = "";
									   					if(graphObject.getProperty("data") != null)
									   					{
									   						// data is a JSON string, as written by
									   						// sendRequestToFriends. For
									   						// {"requestType":1,"level":"3"}, getString turns 1
									   						// into "1", the type becomes REQUEST_CHALLENGE and
									   						// the result string is "level;3;". A non-numeric
									   						// requestType throws NumberFormatException, which
									   						// the outer catch turns into an error report and a
									   						// deletion.
									   						JSONObject dataObject = new JSONObject((String)graphObject.getProperty("data"));
									   						System.out.println("TESTTTTTT222222-----" + dataObject.toString());
									   						Iterator keys = dataObject.keys();
														        while( keys.hasNext( ) ) 
														        {		
														            String key = (String)keys.next();
														            String value = dataObject.getString(key);
														            if(key.equalsIgnoreCase("requestType"))
														            {
															  			requestType = new Integer(value);	
														            }
														            else
														            {	
														            	resultString += key + ";";
														            	resultString += value + ";";
														            }
														        }
									   					}
									   					 
									   					// A type outside the three known values leaves the
									   					// code at 0, the same value as
									   					// ERROR_INTERNET_NOT_AVAILABLE.
									   					int responseCodeValue = 0;
									   					switch(requestType)
									   					{
									   					 case REQUEST_CHALLENGE:
									   						 responseCodeValue = FB_CHALLENGE_RECEIVE;
									   						 break;
									   					 case REQUEST_GIFT:
									   						 responseCodeValue = FB_GIFT_RECEIVE;
								   						 break;
								   					 case REQUEST_INVITE:
								   						 responseCodeValue = FB_INVITE_RECEIVE;
							   						 break;
									   					}
									   					// A zero callback address suppresses the success and
									   					// exception reports. The fetch-error and
									   					// session-error reports are sent regardless.
									   					if(callbackAddr != 0)
									   					{
									   						System.out.println("FB Received REQUEST : Type=" + responseCodeValue + " - ID=" + requestID + " - Message=" 
									   							+ message + " - Sendder ID=" + senderID + "Sender name = " + senderName + " - Receiver ID = " + receiverID + " - Result=" + resultString);
									   						nativeFacebookRequestReceived(callbackAddr, responseCodeValue, requestID, message, 
									   							senderID, senderName, receiverID, resultString, "Success");
									   					}
								   						
									   		
									   		
									   		}
								   		}catch(Exception e)
								   		{
								   			
								   			final String errorMessage = e.toString();
								   			e.printStackTrace();
								   			if(callbackAddr != 0)
								   			{
								   				nativeFacebookRequestReceived(callbackAddr, FB_REQUEST_RECEIVE_ALREADY_FETCHED_ERROR,
									   					"", "", "", "", "", "", errorMessage);
								   			}
								   			//Delete the request 
								   			deleteRequest(requestID);
								   			
								   			return;
								   		}
								   		
								   		
								   	}
							   });

							   dataFetchRequest.executeAsync();
					}
			});
				
			   
		   }
		   else
		   {


			   // Sent on the calling thread rather than from a request callback, because no
			   // request is made.
			   nativeFacebookRequestReceived(callbackAddr, FB_REQUEST_RECEIVE_SESSION_ERROR,
					   "", "", "", "", "", "", "Error - Session is not active");
		   }
		
	   }
	   
	   /**
	    * Deletes an app request with an HTTP DELETE on its ID. The response is not examined and no
	    * native callback is sent, so the outcome is not reported. The outer check needs only a
	    * non-null session, and the Runnable reads the active session again when it runs.
	    */
	   static void deleteRequest(final String requestID)
	   {
		   Session session = Session.getActiveSession();
		   
		   if(session != null)
		   {
			   
			   activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
						Request deleteRequest = new Request(Session.getActiveSession(), requestID, null, HttpMethod.DELETE, 
								   new Request.Callback() 
				        		{
				        			@Override
				        			public void onCompleted(Response response) 
				        			   {
				        				   response.getError();
								   
				        			   }
				        	   });
						
						    Request.executeBatchAsync(deleteRequest);
				}
			});
			  
		   }
	   }
	   
	   //*****************************************   Open Facebook Page    ****************************************
	   
	   static private void openFacebookPage(final String pageID)
	   {
		   activity.runOnUiThread(new Runnable(){
			   public void run () {  
				   
		   Intent facebookPageIntent = null;
	       try 
	       {
	            //Check if the Facebook app is installed.
	            activity.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
	            facebookPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + pageID));
	       } catch (Exception e) 
	       {
 	    	   facebookPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageID));
	       }

	       // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
	       // context, not from an Activity.
	       facebookPageIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	       facebookPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	       activity.getApplicationContext().startActivity(facebookPageIntent);
		   }});
	   }
		
	    /**
	     * Queries /me/likes/<pageID> and sends FB_PAGELIKE_POSITIVE only when the first returned
	     * entry's id equals pageID, ignoring case. An empty list, no graph object or a different
	     * id give FB_PAGELIKE_NEGATIVE. Request errors, a missing data array and other exceptions
	     * give FB_PAGELIKE_ERROR. Nothing is sent when the session is not open.
	     */
	    private static void checkIfUserLikeFacebookPage(final long callbackAddr, final String pageID)
	   {
			  activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
				   try
				   {
					 Session session = Session.getActiveSession();
				      if((session != null) && session.isOpened())
				      {
				              String graphPath = "/me/likes/" + pageID;
				              Request pageLikeRequest = Request.newGraphPathRequest(session, graphPath, new Request.Callback() {

				                @Override
				                public void onCompleted(Response response) 
				                {
				    				
				                	FacebookRequestError error = response.getError();
				    				if(error != null)
				    				{
				    					int errorCode = FB_PAGELIKE_ERROR;
				    					String errorString = error.toString();
				    					if(error.getRequestStatusCode() == -1)
				    					{
				    						errorCode = ERROR_INTERNET_NOT_AVAILABLE;
				    						errorString = "Internet connection error";
				    					}
				    					nativeFBPageLikeCallback(callbackAddr, errorCode, errorString);
				    					
				    					return;
				    				}
				    		
				                	
				                	
				                	
					                GraphObject obj = response.getGraphObject();
									if (obj == null)
									{
			    						nativeFBPageLikeCallback(callbackAddr, FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page.");
									}
									else
									{
										JSONArray dataObject = (JSONArray) obj.getProperty("data");
										try
										{
											if(dataObject.length() >= 1)
											{
												JSONObject jsonDataObject = dataObject.getJSONObject(0);
												if(jsonDataObject != null)
												{
													String jsonPageID = jsonDataObject.get("id").toString();
													if(jsonPageID.equalsIgnoreCase(pageID))
													{
														nativeFBPageLikeCallback(callbackAddr, FB_PAGELIKE_POSITIVE, "Hurray! You like my page.");
													}
													else
													{
			    										nativeFBPageLikeCallback(callbackAddr, FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page.");
													}
												}
												else
												{
		    										nativeFBPageLikeCallback(callbackAddr, FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page.");
												}
											}
											else
											{
	    										nativeFBPageLikeCallback(callbackAddr, FB_PAGELIKE_NEGATIVE, "Oh! You don't like my page.");
											}
										}catch(Exception e)
										{
    										nativeFBPageLikeCallback(callbackAddr, FB_PAGELIKE_ERROR, "Got error while checking pagelike.");
										}
									}
				                	
				                }
				            });

				            pageLikeRequest.executeAsync();
				      }
				   }catch(Exception e)
				   {
					   nativeFBPageLikeCallback(callbackAddr, FB_PAGELIKE_ERROR, "Got error while checking page like.");
				   }
				}
			});
	   }
	    
	   /**
	    * Returns true only when the system reports an active network that is connected.
	    * getActiveNetworkInfo returns null when there is no default network, which gives false.
	    */
	   private static boolean androidNetworkStatus(long callback_address, String hostURL)
	   {
		   ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo netInfo = cm.getActiveNetworkInfo();
		        if (netInfo != null && netInfo.isConnected()) 
		        {
		        	return true;
		        } else
		        {	
		        	return false;
		        }
	   }
		   
	   
		/**
		 * Performs the same publish_actions check the publishing methods do inline, and assumes an
		 * active session exists.
		 */
		private static boolean isPublishGranted()
		{
			Session activeSession = Session.getActiveSession();

			final String[] PERMISSION_ARRAY_PUBLISH = {"publish_actions"};
			List<String> permissionList = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
			return activeSession.getPermissions().containsAll(permissionList);
			
		}
			
		/**
		 * Fetches me/friends with id, name and installed, and reports the matching friends as
		 * repeated "name;<name>;user_id;<id>;installed;<0|1>;" groups. For FRIEND_ALL and
		 * FRIEND_NOT_INSTALL, paging is left to the server through limit and offset. For
		 * FRIEND_INSTALLED, the page is cut locally from the installed friends.
		 */
		private static void getFriends(final long callbackAddr, final int searchType, final int startIndex, final int limit)
		{
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					  Session session = Session.getActiveSession();
				      if((session != null) && session.isOpened())
				      {
				              String graphPath = "me/friends";
				              Bundle params = new Bundle();
				              params.putString("fields", "id,name,installed");
				              
				              // Server paging applies before the installed filter, so a server
				              // page could hold fewer installed friends than asked for. For that
				              // reason FRIEND_INSTALLED sends no limit or offset.
				              if(searchType != FRIEND_INSTALLED)
				              {
				            	  params.putString("limit", "" + limit);
				            	  params.putString("offset", "" + startIndex);
				              }
				              			  
			                      Request friendRequest = Request.newGraphPathRequest(session, graphPath, 
					                         new Request.Callback() {

					                            @Override
					                            public void onCompleted(Response response) 
					                            {
					                            	
					                            	GraphObject obj = response.getGraphObject();
						                		
						                			
						                		
						                			FacebookRequestError fbError = response.getError();
						    				
						                			if(fbError != null)
						                			{
						      
						                				int errorCode = FB_FRIEND_GET_ERROR;
						                				String errorString = fbError.toString();
						                				if(fbError.getRequestStatusCode() == -1)
						                				{
						                					errorCode = ERROR_INTERNET_NOT_AVAILABLE;
						                					errorString = "getFriends: Internet connection error";
						                				}
						                				nativeFBFriendsRequestCallback(callbackAddr, errorCode, errorString, "");
						                				return;
						                			}
						                	
					                				
					                				
						                			String resultString = "";
						                			if(obj != null)
						                			{
				
						                				JSONArray dataObject = (JSONArray) obj.getProperty("data");
				
								                			try
								                			{
								                			
								                				if(dataObject != null)
								                				{
								                					
								                					int installCounter = 0;
								                					// maxInstallCount ends the local window for
								                					// FRIEND_INSTALLED. With startIndex 2 and limit 3,
								                					// installed friends are counted 0, 1, 2, and so on,
								                					// and only those counted 2, 3 and 4 are added. A
								                					// limit of 0 widens the window to the end of the
								                					// list.
								                					int maxInstallCount = startIndex + limit;				                				
											                			if(limit == 0) // NO LIMIT
											                			{
											                				maxInstallCount = dataObject.length();
											                			}
											                			
											                			int totalCount =  dataObject.length();
											                			
											                			for(int i = 0; i < totalCount; i++)
											                			{
											                				JSONObject jsonDataObject = dataObject.getJSONObject(i);
											                				if(jsonDataObject != null)
											                				{
											                					boolean toAdd = false;
											                					
											                					//So the friend is installed in the game
											                					int installedFound = 0;
											                					// A friend counts as installed when the field is
											                					// present, whatever its value.
											                					if(jsonDataObject.has("installed") == true)
											                					{
											                						installedFound = 1;
											                					}
											                					
											                					// Any searchType other than the three filters leaves
											                					// toAdd false, so the report is a success with an
											                					// empty string.
											                					switch (searchType) 
											                					{
													    							case FRIEND_ALL:
													    								toAdd = true;
													    								break;
													    							case FRIEND_INSTALLED:
						
													    								if(installedFound == 1)
													    								{
													    									if(installCounter >= startIndex && installCounter < maxInstallCount)
													    									{
													    										toAdd = true;
													    									}
													    									
													    									 installCounter += 1;
													    								}
													    								break;
													    													    							
														    						case FRIEND_NOT_INSTALL:
																						
		    																	if(installedFound == 0)
		    					    											   		{
		    					    											   			toAdd = true;
		    					    											   		}

		    					    								break;
									    								}
											                					
											                					if(toAdd == true)
											                					{
											                						System.out.println(jsonDataObject.toString());
								
											                						
											                						String name = jsonDataObject.getString("name") + "";
											                						String id = jsonDataObject.getString("id") + "";
											                						
											                						
											                						resultString +=  "name" + ";" + name+ ";";
											                						resultString += "user_id" + ";" + id + ";";
											                						resultString += "installed" + ";" + installedFound + ";";
					
											                					}
				
											                				}
						
											                			}
											                		}
								                			}catch(Exception e)
								                			{
								                				// An exception mid-list stops the loop, but the
								                				// friends added so far are still reported with
								                				// FB_FRIEND_GET_SUCCESS.
								                				e.printStackTrace();
								                			}
				
						                				}
						                			
						                			nativeFBFriendsRequestCallback(callbackAddr, FB_FRIEND_GET_SUCCESS, "Friend Request - Success!", resultString);
					                            }
					                    });
					            
					            friendRequest.setParameters(params);

					            Request.executeBatchAsync(friendRequest);
				      }
				}
			});
		
		}
	   
		private static boolean isActivityLive()
		{
			if(activity != null)
			{
				return true;
			}
			return false;
		}
		
		/**
		 * Must be called before onCreate and before any other method. The static reference keeps
		 * pointing at the given Activity until it is replaced.
		 */
		public static void setActivity(Activity activity) 
		{
			CoreSocialManager.activity = activity;
		}
	   
		/**
		 * These are implemented in native code through JNI. Each receives the caller's callback
		 * address unchanged, one of the result codes above, and, where present, a message and a
		 * delimited data string.
		 */
		native static void nativeFBSessionCallback(long callbackAddress,int responseCode, String message, String data);
		native static void nativeFBMessageCallback(long callbackAddress,int responseCode, String message);
		native static void nativeFBUserDetailsCallback(long callbackAddress, int responseCode, String message, String data);
		native static void nativeFBHighScoreCallback(long callbackAddress,int responseCode, String message, String data);
		
		native static void nativeIncomingRequestCallback(long callbackAddress, int responseCode, String requestIDs, String data);
		native static void nativeRequestSentCallback(long callbackAddress,int responseCode, String message, String data);
		/**
		 * On errors, every string argument except the status message is empty. The second argument
		 * carries a result code, not a REQUEST_* type.
		 */
		native static void nativeFacebookRequestReceived(long callbackAddress, int requestType, 
													String requestID, String message, 
														String senderID, String senderName, 
															String receiverID, String 
																resultString, String statusMessage);
		
		native static void nativeFBPageLikeCallback(long callbackAddress, int responseCode, String message);
		native static void nativePhotoPostCallback(long callbackAddress, int responseCode, String data);
		native static void nativeFBFriendsRequestCallback(long callbackAddress,int responseCode, String message, String data);
}
