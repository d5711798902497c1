package com.elnetix.coreservices.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer.Twopxmobcoreservicesmultiplayer;
import com.appspot.twopxmob_core_services.twopxmobcoreservicesmultiplayer.model.User;

import java.io.IOException;

/**
 * Each method runs one multiplayer API call in an AsyncTask. It then reports back to native code
 * on the main thread with the nativeCPP value it was given.
 */
public class CoreServicesManager {
    /**
     * Called by JNI.  Creates a user on the backend
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being creating
     * @param fullName Name of the user
     * @param rank Rank of the user
     * @param exp Experience of the user
     * @param coins Coins of the user
     * @param win Win games of the user
     * @param lose Lose games of the user
     * @param platform Platform of the user
     */
    public static void createUser(long nativeCPP, String gamePackage, String userId, String fullName, int rank, int exp, int coins, int win, int lose, String platform) {
        AsyncTask<String, Void, Boolean> createUserAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                try {
                    // Indexes follow the execute call below: 3 to 7 are rank, exp, coins, win and
                    // lose as decimal strings, and 8 is platform. Changing the order on only one
                    // side sends values to the wrong fields.
                    Twopxmobcoreservicesmultiplayer.CreateUser createUserCommand = apiServiceHandle.createUser(params[0], params[1], params[2], Long.parseLong(params[3]), Long.parseLong(params[4]), Long.parseLong(params[5]), Long.parseLong(params[6]), Long.parseLong(params[7]), params[8]);
                    createUserCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                // Fires after success and after an IOException alike; the flag is not passed on.
                CoreServicesManager.nativeCreateUserCallback(nativeCPP);
            }
        };
        // The ints become strings to fit the String task parameters and are widened to long when
        // parsed. For example, rank 12 travels as "12" and comes back as 12L.
        createUserAsyncTask.execute(gamePackage, userId, fullName, String.valueOf(rank), String.valueOf(exp), String.valueOf(coins), String.valueOf(win), String.valueOf(lose), platform);
    }

    private static native void nativeCreateUserCallback(long nativeCPP);

    /**
     * Called by JNI.  Backend returns a User information
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being querying
     */
    public static void getUser(long nativeCPP, String gamePackage, String userId)
    {
        AsyncTask<String, Void, User> getUserAsyncTask = new AsyncTask<String, Void, User>() {
            @Override
            protected User doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                User user = null;
                try {
                    Twopxmobcoreservicesmultiplayer.GetUser getUserCommand = apiServiceHandle.getUser(params[0], params[1]);
                    user = getUserCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return null;
                }

                return user;
            }

            @Override
            protected void onPostExecute(User user) {
                // An empty string means the call failed or no user came back. Otherwise the user
                // model's toString text is passed.
                if(user == null)
                    CoreServicesManager.nativeGetUserCallback(nativeCPP, "");
                else {
                    System.out.println("--------" + user.toString());
                    CoreServicesManager.nativeGetUserCallback(nativeCPP, user.toString());
                }
            }
        };
        getUserAsyncTask.execute(gamePackage, userId);
    }

    private static native void nativeGetUserCallback(long nativeCPP, String userJson);

    /**
     * Called by JNI.  Backend update rank information of a user
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being querying
     * @param rank rank to be update
     */
    public static void postRank(long nativeCPP, String gamePackage, String userId, int rank)
    {
        AsyncTask<String, Void, Boolean> postRankAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                try {
                    // The rank string came from String.valueOf on an int, so parseLong gets the
                    // same number back.
                    Twopxmobcoreservicesmultiplayer.PostRank postRankCommand = apiServiceHandle.postRank(params[0], params[1], Long.parseLong(params[2]));
                    postRankCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                // postRank, postExp, postCoins, postWin, postLose and postUser all report through
                // this one callback, so only nativeCPP tells native code which request finished.
                CoreServicesManager.nativePostUserCallback(nativeCPP);
            }
        };
        postRankAsyncTask.execute(gamePackage, userId, String.valueOf(rank));
    }

    /**
     * Carries no result, so success and failure look the same to native code.
     */
    private static native void nativePostUserCallback(long nativeCPP);

    /**
     * Called by JNI.  Backend update exp information of a user
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being querying
     * @param exp exp to be update
     */
    public static void postExp(long nativeCPP, String gamePackage, String userId, int exp)
    {
        AsyncTask<String, Void, Boolean> postExpAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                try {
                    Twopxmobcoreservicesmultiplayer.PostExp postExpCommand = apiServiceHandle.postExp(params[0], params[1], Long.parseLong(params[2]));
                    postExpCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                CoreServicesManager.nativePostUserCallback(nativeCPP);
            }
        };
        postExpAsyncTask.execute(gamePackage, userId, String.valueOf(exp));
    }

    /**
     * Called by JNI.  Backend update coins information of a user
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being querying
     * @param coins coins to be update
     */
    public static void postCoins(long nativeCPP, String gamePackage, String userId, int coins)
    {
        AsyncTask<String, Void, Boolean> postCoinsAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                try {
                    Twopxmobcoreservicesmultiplayer.PostCoins postCoinsCommand = apiServiceHandle.postCoins(params[0], params[1], Long.parseLong(params[2]));
                    postCoinsCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                CoreServicesManager.nativePostUserCallback(nativeCPP);
            }
        };
        postCoinsAsyncTask.execute(gamePackage, userId, String.valueOf(coins));
    }


    /**
     * Called by JNI.  Backend update win information of a user
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being querying
     * @param win win to be update
     */
    public static void postWin(long nativeCPP, String gamePackage, String userId, int win)
    {
        AsyncTask<String, Void, Boolean> postWinAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                try {
                    Twopxmobcoreservicesmultiplayer.PostWin postWinCommand = apiServiceHandle.postWin(params[0], params[1], Long.parseLong(params[2]));
                    postWinCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                CoreServicesManager.nativePostUserCallback(nativeCPP);
            }
        };
        postWinAsyncTask.execute(gamePackage, userId, String.valueOf(win));
    }

    /**
     * Called by JNI.  Backend update lose information of a user
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being querying
     * @param lose lose to be update
     */
    public static void postLose(long nativeCPP, String gamePackage, String userId, int lose)
    {
        AsyncTask<String, Void, Boolean> postLoseAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                try {
                    Twopxmobcoreservicesmultiplayer.PostLose postLoseCommand = apiServiceHandle.postLose(params[0], params[1], Long.parseLong(params[2]));
                    postLoseCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                CoreServicesManager.nativePostUserCallback(nativeCPP);
            }
        };
        postLoseAsyncTask.execute(gamePackage, userId, String.valueOf(lose));
    }

    /**
     * Called by JNI.  Backend update rank, exp, coins, win and lose information of a user
     *
     *
     * @param nativeCPP A C++ callback address
     * @param gamePackage Id of the game
     * @param userId Id of the user being querying
     * @param rank rank to be update
     * @param exp exp to be update
     * @param coins coins to be update
     * @param win win to be update
     * @param lose lose to be update
     */
    public static void postUser(long nativeCPP, String gamePackage, String userId, int rank, int exp, int coins, int win, int lose)
    {
        AsyncTask<String, Void, Boolean> postUserAsyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Twopxmobcoreservicesmultiplayer apiServiceHandle = AppConstants.getMultiplayerApiServiceHandle();
                try {
                    // Argument order is rank, exp, coins, win, lose, matching indexes 2 to 6 of
                    // the execute call below.
                    Twopxmobcoreservicesmultiplayer.PostUser postUserCommand = apiServiceHandle.postUser(params[0], params[1], Long.parseLong(params[2]), Long.parseLong(params[3]), Long.parseLong(params[4]), Long.parseLong(params[5]), Long.parseLong(params[6]));
                    postUserCommand.execute();
                } catch (IOException e) {
                    Log.e("ERROR", "Exception during API call", e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean isCalledAPI) {
                CoreServicesManager.nativePostUserCallback(nativeCPP);
            }
        };
        postUserAsyncTask.execute(gamePackage, userId, String.valueOf(rank), String.valueOf(exp), String.valueOf(coins), String.valueOf(win), String.valueOf(lose));
    }

    /***************************************************************************************
     * Network utilities
     ***************************************************************************************/
    private static Activity activity = null;

    /**
     * Must be called before isNetworkAvailable. The reference stays in a static field until
     * replaced.
     */
    public static void setActivity(Activity a) {
        activity = a;
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Throws
     * NullPointerException if setActivity has not been given an Activity.
     */
    public static boolean isNetworkAvailable() {
        // getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
