/*
 * Exposes static entry points that run backend calls for cross-promotion and score data on an
 * AsyncTask, so the network work happens off the calling thread. Each method packs its arguments
 * into the task's String varargs, doInBackground builds a fresh API handle from AppConstants and
 * executes one request, and onPostExecute reports back through a matching native method with the
 * caller's callbackAddr. The two ad methods report nothing back. No state is kept between calls;
 * every task owns its own handle and result.
 */
package com.elnetix.coreservices;

import android.os.AsyncTask;
import android.util.Log;

import com.appspot.twopxmob_core_services.twopxmobcoreservicescrosspromotion.Twopxmobcoreservicescrosspromotion;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.Twopxmobcoreservicesscore;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.Score;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.User;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesscore.model.UserCollection;

import java.io.IOException;

public class CoreServicesManager {
    /**
     * Implemented in native code; each receives the callbackAddr given to the matching request
     * method, unchanged, and the read callbacks also receive the result text.
     */
    private static native void nativeCreateUserCallback(long callbackAddr);
    private static native void nativeGetUserCallback(long callbackAddr, String userJson);
    private static native void nativeGetUsersCallback(long callbackAddr, String usersJson);
    private static native void nativePostScoreAtLevelCallback(long callbackAddr);
    private static native void nativeGetScoreAtLevelCallback(long callbackAddr, String scoreJson);
    private static native void nativePostScoresCallback(long callbackAddr);

    /**
     * Fire-and-forget: sends the ad request and discards the outcome, so callers cannot learn
     * whether it succeeded.
     */
    public static void requestAds(String gamePackage, String adsPackage)
    {
        AsyncTask<String, Void, Boolean> requestAdsAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicescrosspromotion apiServiceHandle = AppConstants.getCrossPromotionApiServiceHandle();
                try {
                    // params[0] and params[1] are gamePackage and adsPackage, in the order passed
                    // to execute below.
                    Twopxmobcoreservicescrosspromotion.RequestAds requestAdsCommand = apiServiceHandle.requestAds(params[0], params[1]);
                    requestAdsCommand.execute();
                } catch (IOException e) {
                    // Only IOException is caught; the failure is logged and turned into false,
                    // which nothing reads.
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
            }
        };
        // Returns at once; the request completes later on a background thread.
        requestAdsAsyncTask.execute(gamePackage, adsPackage);
    }

    /**
     * Same flow as requestAds but for the click endpoint; the Boolean result is likewise dropped.
     */
    public static void clickAds(String gamePackage, String adsPackage)
    {
        AsyncTask<String, Void, Boolean> clickAdsAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicescrosspromotion apiServiceHandle = AppConstants.getCrossPromotionApiServiceHandle();
                try {
                    Twopxmobcoreservicescrosspromotion.ClickAds clickAdsCommand = apiServiceHandle.clickAds(params[0], params[1]);
                    clickAdsCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
            }
        };
        clickAdsAsyncTask.execute(gamePackage, adsPackage);
    }

    /**
     * Creates a user on the score backend, then notifies native code whether or not the request
     * succeeded.
     */
    public static void createUser(long callbackAddr, String gamePackage, String userId, String fullname, String email)
    {
        AsyncTask<String, Void, Boolean> createUserAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesscore apiServiceHandle = AppConstants.getScoreApiServiceHandle();
                try {
                    // Argument order follows the execute call below: gamePackage, userId,
                    // fullname, email.
                    Twopxmobcoreservicesscore.CreateUser createUserCommand = apiServiceHandle.createUser(params[0], params[1], params[2], params[3]);
                    createUserCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }
                return true;
            }

            // Runs on the main thread after doInBackground; isCalledAPI is ignored, so the native
            // callback gets the same call for success and failure.
            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                CoreServicesManager.nativeCreateUserCallback(callbackAddr);
            }
        };
        createUserAsyncTask.execute(gamePackage, userId, fullname, email);
    }

    /**
     * Fetches one user and passes its toString() text to native code, or an empty string when the
     * call failed or returned nothing.
     */
    public static void getUser(long callbackAddr, String gamePackage, String userId)
    {
        AsyncTask<String, Void, User> getUserAsyncTask = new AsyncTask<String, Void, User>() {
            @Override
            protected User doInBackground(String... params) {
                Twopxmobcoreservicesscore apiServiceHandle = AppConstants.getScoreApiServiceHandle();
                User user = null;
                try {
                    Twopxmobcoreservicesscore.GetUser getUserCommand = apiServiceHandle.getUser(params[0], params[1]);
                    user = getUserCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    // Returning null here makes onPostExecute send the empty string instead of the
                    // user text.
                    return null;
                }

                return user;
            }

            @Override
            protected void onPostExecute(User user) {
                // Both a failed request and a null response land here, so native code sees the
                // same reply for either.
                if(user == null)
                    CoreServicesManager.nativeGetUserCallback(callbackAddr, "");
                else {
                    // Prints the response text to standard output before it is handed on.
                    System.out.println("--------" + user.toString());
                    CoreServicesManager.nativeGetUserCallback(callbackAddr, user.toString());
                }
            }
        };
        getUserAsyncTask.execute(gamePackage, userId);
    }

    /**
     * Like getUser but for several users: userIds is sent to the API as a single String, and the
     * whole collection's toString() text comes back.
     */
    public static void getUsers(long callbackAddr, String gamePackage, String userIds)
    {
        AsyncTask<String, Void, UserCollection> getUsersAsyncTask = new AsyncTask<String, Void, UserCollection>() {
            @Override
            protected UserCollection doInBackground(String... params) {
                Twopxmobcoreservicesscore apiServiceHandle = AppConstants.getScoreApiServiceHandle();
                UserCollection users = null;
                try {
                    Twopxmobcoreservicesscore.GetUsers getUsersCommand = apiServiceHandle.getUsers(params[0], params[1]);
                    users = getUsersCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return null;
                }

                return users;
            }

            @Override
            protected void onPostExecute(UserCollection users) {
                // Null covers both an IOException and an empty response; native code then receives
                // an empty string.
                if(users == null)
                    CoreServicesManager.nativeGetUsersCallback(callbackAddr, "");
                else {
                    System.out.println("--------" + users.toString());
                    CoreServicesManager.nativeGetUsersCallback(callbackAddr, users.toString());
                }
            }
        };
        getUsersAsyncTask.execute(gamePackage, userIds);
    }

    /**
     * Posts one score for one level; level and score travel through the String-typed task
     * parameters and are parsed back before the call.
     */
    public static void postScoreAtLevel(long callbackAddr, String gamePackage, String userId, long level, long score)
    {
        AsyncTask<String, Void, Boolean> postScoreAtLevelAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesscore apiServiceHandle = AppConstants.getScoreApiServiceHandle();
                try {
                    // String.valueOf at execute time turns a level of 3 into "3", and Long.valueOf
                    // parses it back to 3 here; the round trip exists only because the task takes
                    // String parameters.
                    Twopxmobcoreservicesscore.PostScoreAtLevel postScoreAtLevelCommand = apiServiceHandle.postScoreAtLevel(params[0], params[1], Long.valueOf(params[2]), Long.valueOf(params[3]));
                    postScoreAtLevelCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                // Called regardless of the Boolean outcome, with only the callback address.
                CoreServicesManager.nativePostScoreAtLevelCallback(callbackAddr);
            }
        };
        // Fills params in this order: gamePackage, userId, level text, score text.
        postScoreAtLevelAsyncTask.execute(gamePackage, userId, String.valueOf(level), String.valueOf(score));
    }

    /**
     * Reads the stored score for one user at one level and returns its toString() text to native
     * code, or an empty string on failure or a null response.
     */
    public static void getScoreAtLevel(long callbackAddr, String gamePackage, String userId, long level)
    {
        AsyncTask<String, Void, Score> getScoreAtLevelAsyncTask = new AsyncTask<String, Void, Score>() {
            @Override
            protected Score doInBackground(String... params) {
                Twopxmobcoreservicesscore apiServiceHandle = AppConstants.getScoreApiServiceHandle();
                Score score = null;
                try {
                    // The level is parsed back from the String it was turned into at execute time.
                    Twopxmobcoreservicesscore.GetScoreAtLevel getScoreAtLevelCommand = apiServiceHandle.getScoreAtLevel(params[0], params[1], Long.valueOf(params[2]));
                    score = getScoreAtLevelCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return null;
                }

                return score;
            }

            @Override
            protected void onPostExecute(Score score) {
                // Same null handling as getUser: native code gets an empty string for a failed or
                // empty read.
                if(score == null)
                    CoreServicesManager.nativeGetScoreAtLevelCallback(callbackAddr, "");
                else {
                    System.out.println("--------" + score.toString());
                    CoreServicesManager.nativeGetScoreAtLevelCallback(callbackAddr, score.toString());
                }
            }
        };
        getScoreAtLevelAsyncTask.execute(gamePackage, userId, String.valueOf(level));
    }

    /**
     * Posts many scores at once; levels and scores are passed through to the API as Strings
     * without any parsing here.
     */
    public static void postScores(long callbackAddr, String gamePackage, String userId, String levels, String scores)
    {
        AsyncTask<String, Void, Boolean> postScoresAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesscore apiServiceHandle = AppConstants.getScoreApiServiceHandle();
                try {
                    Twopxmobcoreservicesscore.PostScores postScoresCommand = apiServiceHandle.postScores(params[0], params[1], params[2], params[3]);
                    postScoresCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                // Fires after success or failure alike; the native side only learns that the call
                // finished.
                CoreServicesManager.nativePostScoresCallback(callbackAddr);
            }
        };
        // Arguments fill params[0] to params[3] in this order.
        postScoresAsyncTask.execute(gamePackage, userId, levels, scores);
    }
}
