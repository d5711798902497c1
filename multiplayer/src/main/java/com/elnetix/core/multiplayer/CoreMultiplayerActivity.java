/*
 * Connects a cocos2d-x game to the Games and Plus APIs. Static methods called from native code
 * post work to the UI thread to sign in, show leaderboards and achievements, create, join or leave
 * real-time rooms, and send messages. This activity is the listener for connection, room, message
 * and invitation events, and it forwards results to native functions together with opaque long
 * handles that registerCallbacks stores. Room state (mRoomId, mParticipants, mMyId) is filled in
 * as rooms are joined or connected and cleared on leaving. Reliable sends are tracked by token in
 * reliableMessages so that the send callback can retry failed ones. onCreate has to run before any
 * static entry point, because they all reach the client through instance.
 */
package com.elnetix.core.multiplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Token IDs are used as boxed map keys in reliableMessages.
 */
@SuppressLint("UseSparseArrays")
public class CoreMultiplayerActivity extends Cocos2dxActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		RealTimeMessageReceivedListener, RoomStatusUpdateListener,
		RoomUpdateListener, OnInvitationReceivedListener,
		RealTimeMultiplayer.ReliableMessageSentCallback {
	/**
	 * Set in onCreate. The static methods called from native code and the runnables they post all
	 * reach the activity through this field, so calling them before onCreate throws
	 * NullPointerException.
	 */
	static CoreMultiplayerActivity instance;
	static final String TAG = "2PXMob Core Multiplayer";

	// Request codes for the UIs that we show with startActivityForResult:
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_INVITATION_INBOX = 10001;
	final static int RC_WAITING_ROOM = 10002;

	// Request code used to invoke sign in user interactions.
	private static final int RC_SIGN_IN = 9001;

	// Client used to interact with Google APIs.
	protected GoogleApiClient mGoogleApiClient;

	// Are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;

	// Has the user clicked the sign-in button?
	private boolean mSignInClicked = false;

	// Set to true to start the sign in flow on a connection failure without
	// a sign-in request from the user.
	private boolean mAutoStartSignInFlow = true;

	// Room ID where the currently active game is taking place; null if we're
	// not playing.
	String mRoomId = null;

	// The participants in the currently active game
	ArrayList<Participant> mParticipants = null;

	// My participant ID in the currently active game
	String mMyId = null;

	// If non-null, this is the id of the invitation we received via the
	// invitation listener
	String mIncomingInvitationId = null;

	/**
	 * A boxed Boolean that onRoomCreated and onJoinedRoom unbox with !, which is why onCreate
	 * gives it a value. It is true only for rooms started by startQuickMatch, and those always get
	 * the standard waiting room. Every invitation flow sets it false.
	 */
	private Boolean quickGameMode;
	/**
	 * Opponent bounds. Both are 1 until configRoom changes them. They are the auto-match criteria
	 * in startQuickMatch and the selection range in invitePlayers(). In a non-quick room, a
	 * maxOpponent above 1 also makes the room callbacks ask native code for its own waiting UI.
	 */
	int minOpponent;
	int maxOpponent;
	/**
	 * Reliable messages still waiting for their send callback, keyed by token ID. Entries are
	 * removed on any OK or retried status and cleared when a room connects or is left. The game's
	 * thread adds entries while the UI thread removes them.
	 */
	Map<Integer, ReliableMessage> reliableMessages = new ConcurrentHashMap<Integer, ReliableMessage>();
	/**
	 * Stamped on each ReliableMessage as its send time and set back to 0 by
	 * resetReliableMessagesManager.
	 */
	long timeCounter;
	/**
	 * Cancelled in onDestroy, which ends the timer's background thread.
	 */
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first, so the static entry points and the room callbacks can find the
		// activity.
		instance = this;

		// One opponent at each bound makes the default a two-player match until configRoom is
		// called.
		minOpponent = 1;
		maxOpponent = 1;

		// Set before any room callback can unbox it. The client built next is only constructed
		// here. connect() is called later, in signInGGS, after a successful sign-in resolution, or
		// on suspension.
		quickGameMode = false;

		// Create the Google Api Client with access to Plus and Games
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
	}

	/**
	 * The single full-screen busy dialog shared by all flows. It is read and written only inside
	 * runnables posted to the UI thread, so shows and dismissals happen in the order they were
	 * posted.
	 */
	static Dialog processingDialog;

	/**
	 * Each call builds and shows a new dialog and stores it in processingDialog, replacing any
	 * earlier reference. dismissProcessingPopup can therefore close only the most recently shown
	 * one.
	 */
	static void showProcessingPopup() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				processingDialog = new Dialog(instance,
						R.style.full_screen_dialog) {
					// The layout is applied in the dialog's own onCreate, after its window exists,
					// and the window is then stretched to MATCH_PARENT in both directions.
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						setContentView(R.layout.popup);
						getWindow().setLayout(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
					}
				};
				processingDialog.show();
			}
		});
	}

	/**
	 * Because the field is cleared after dismissing, every call after the first does nothing until
	 * the popup is shown again.
	 */
	static void dismissProcessingPopup() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (processingDialog != null) {
					processingDialog.dismiss();
					processingDialog = null;
				}
			}
		});
	}

	/**
	 * Handles results from the screens launched with startActivityForResult. The leaderboard and
	 * achievement request codes have no case, so their results pass through untouched.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		switch (requestCode) {
		case RC_SELECT_PLAYERS:
			// we got the result from the "select players" UI -- ready to create
			// the room
			if (responseCode != Activity.RESULT_OK) {
				// user canceled
				dismissProcessingPopup();
				return;
			}

			// get the invitee list
			quickGameMode = false;
			// The player ids chosen on the select screen become the invitees of the new room. Room
			// creation then reports back through onRoomCreated.
			final ArrayList<String> invitees = intent
					.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

			// get the automatch criteria
			Bundle autoMatchCriteria = null;
			int minAutoMatchPlayers = intent.getIntExtra(
					Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers = intent.getIntExtra(
					Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			// Auto-match slots are added only when the picker asked for some. For example, min 1
			// and max 2 gives criteria for one or two extra automatched players, while 0 and 0
			// leave the room invite-only. The trailing 0 passed below is the exclusive-role
			// bitmask.
			if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						minAutoMatchPlayers, maxAutoMatchPlayers, 0);

			}

			// create the room
			RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
			rtmConfigBuilder.addPlayersToInvite(invitees);
			rtmConfigBuilder.setMessageReceivedListener(this);
			rtmConfigBuilder.setRoomStatusUpdateListener(this);
			if (autoMatchCriteria != null) {
				rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}
			Games.RealTimeMultiplayer.create(mGoogleApiClient,
					rtmConfigBuilder.build());
			break;
		case RC_INVITATION_INBOX:
			// we got the result from the "select invitation" UI (invitation
			// inbox). We're
			// ready to accept the selected invitation:
			if (responseCode != Activity.RESULT_OK) {
				// user canceled
				dismissProcessingPopup();
				return;
			}
			quickGameMode = false;

			// get the selected invitation
			Bundle extras = intent.getExtras();
			// The inbox returns the chosen Invitation as a parcelable extra, and join needs only
			// its id.
			Invitation inv = extras.getParcelable(Multiplayer.EXTRA_INVITATION);

			// accept invitation
			RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
			roomConfigBuilder.setInvitationIdToAccept(inv.getInvitationId())
					.setMessageReceivedListener(this)
					.setRoomStatusUpdateListener(this);
			Games.RealTimeMultiplayer.join(mGoogleApiClient,
					roomConfigBuilder.build());

			break;
		// RESULT_OK needs no action here, because the room callbacks carry the game forward. Both
		// leave outcomes also dismiss the busy popup.
		case RC_WAITING_ROOM:
			// we got the result from the "waiting room" UI.
			if (responseCode == Activity.RESULT_OK) {
				// ready to start playing
			} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				// player indicated that they want to leave the room
				dismissProcessingPopup();
				// leave reports through onLeftRoom, which clears mRoomId too. Clearing it here
				// straight away stops sendMessage and onInvitationReceived from treating the room
				// as active in the meantime.
				if (mRoomId != null) {
					Games.RealTimeMultiplayer.leave(mGoogleApiClient, this,
							mRoomId);
					mRoomId = null;
				}
			} else if (responseCode == Activity.RESULT_CANCELED) {
				// Dialog was cancelled (user pressed back key, for instance).
				// This means leaving the room too.
				dismissProcessingPopup();
				if (mRoomId != null) {
					Games.RealTimeMultiplayer.leave(mGoogleApiClient, this,
							mRoomId);
					mRoomId = null;
				}
			}
			break;
		case RC_SIGN_IN:
			// Result from the GGS sign in flow
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == Activity.RESULT_OK) {
				// The resolution succeeded, so the client reconnects and onConnected then reports
				// the player to native code.
				mGoogleApiClient.connect();
			} else {
				// Tell the user that sign-in failed.
				Toast.makeText(
						instance,
						"Failed to sign in Google Game Services. Please check your network connection and try again.",
						Toast.LENGTH_LONG).show();
				// Native code learns of the failure through the handle stored by
				// registerCallbacks.
				onSignInFailed(signInFailedCallback);
				return;
			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/*****************************************************
	 * call from cocos2dx
	 *******************************************************/

	public static void signInGGS() {
		// Marks the attempt as user-requested, so onConnectionFailed starts a resolution dialog
		// even after the automatic attempt has been used up.
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (!isSignedIn()) {
					instance.mSignInClicked = true;
					instance.mGoogleApiClient.connect();
				}
			}
		});
	}

	public static void signOutGGS() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedIn()) {
					instance.mSignInClicked = false;
					// Games.signOut is issued while the client is still connected, and the client
					// is disconnected afterwards. Clearing mSignInClicked keeps a later connection
					// failure from reopening sign-in.
					Games.signOut(instance.mGoogleApiClient);
					instance.mGoogleApiClient.disconnect();
				}
			}
		});
	}

	/**
	 * Being signed in is taken to mean that the API client is connected. Every Games call in this
	 * class is gated on this check.
	 */
	public static boolean isSignedIn() {
		return instance.mGoogleApiClient.isConnected();
	}

	/**
	 * Request codes for the leaderboard and achievement screens. onActivityResult has no case for
	 * them.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 20000;
	private static final int REQUEST_LEADERBOARDS = 20001;
	private static final int REQUEST_LEADERBOARD = 20002;

	/**
	 * When not connected, the screen is not queued: sign-in starts, and the caller has to ask
	 * again once onSignInSuccessed has fired.
	 */
	public static void showLeaderboards() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedIn()) {
					instance.startActivityForResult(Games.Leaderboards
							.getAllLeaderboardsIntent(instance.mGoogleApiClient),
							REQUEST_LEADERBOARDS);
				} else {
					signInGGS();
				}
			}
		});
	}

	public static void showLeaderboard(final String leaderboardId) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedIn()) {
					instance.startActivityForResult(
							Games.Leaderboards.getLeaderboardIntent(
									instance.mGoogleApiClient, leaderboardId),
							REQUEST_LEADERBOARD);
				} else {
					signInGGS();
				}
			}
		});
	}

	/**
	 * Dropped silently when not signed in. Unlike the show methods, it does not start sign-in.
	 */
	public static void submitScore(final String leaderboardID,
			final long score) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedIn()) {
					Games.Leaderboards.submitScore(instance.mGoogleApiClient,
							leaderboardID, score);
				}
			}
		});
	}

	/**
	 * Same gate as submitScore: no sign-in attempt and nothing queued. incrementAchievement below
	 * behaves the same way.
	 */
	public static void unlockAchievement(final String achievementID) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedIn()) {
					Games.Achievements.unlock(instance.mGoogleApiClient,
							achievementID);
				}
			}
		});
	}

	public static void incrementAchievement(final String achievementID,
			final int numSteps) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedIn()) {
					Games.Achievements.increment(instance.mGoogleApiClient,
							achievementID, numSteps);
				}
			}
		});
	}

	public static void showAchievements() {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (isSignedIn()) {
					instance.startActivityForResult(
							Games.Achievements
									.getAchievementsIntent(instance.mGoogleApiClient),
							REQUEST_ACHIEVEMENTS);
				} else {
					signInGGS();
				}
			}
		});
	}

	public static void clearAllScores() {
	}

	public static void clearAllAchievements() {
	}

	/**
	 * Creates a room that invites the comma-separated player ids directly, without the selection
	 * screen and without auto-match slots.
	 */
	public static void invitePlayers(final String playerIds) {
		// Posted to the UI thread ahead of the room work, so the popup appears first. It is
		// dismissed when the room connects, when creation fails, or when the player leaves the
		// waiting room.
		showProcessingPopup();

		instance.runOnUiThread(new Runnable() {
			public void run() {

				instance.quickGameMode = false;

				// create a new RoomConfigBuilder with the provided invitees
				String[] ids = playerIds.split(",");
				ArrayList<String> invitees = new ArrayList<String>();
				for (int i = 0; i < ids.length; i++) {
					invitees.add(ids[i]);
				}
				RoomConfig.Builder rtmConfigBuilder = RoomConfig
						.builder(instance);
				rtmConfigBuilder.addPlayersToInvite(invitees);
				rtmConfigBuilder.setMessageReceivedListener(instance);
				rtmConfigBuilder.setRoomStatusUpdateListener(instance);
				Games.RealTimeMultiplayer.create(instance.mGoogleApiClient,
						rtmConfigBuilder.build());

			}
		});
	}

	/**
	 * Stores one opaque native handle per event. Each handle is later passed back unchanged as the
	 * first argument of the matching native method. Calling this again replaces all of them, and
	 * until it runs every handle field holds 0.
	 */
	public static void registerCallbacks(long onSignInSuccessed,
			long onSignInFailed, long onConnectedToMatch, long onLeftMatch,
			long onMatchConnected, long onPlayerDeclined,
			long onPlayerInvitedToMatch, long onPlayerJoined,
			long onPlayerLeft, long onMessageReceived,
			long onShowCustomWaitingUI, long onInvitationReceived,
			long onRealTimeMessageSent) {
		instance.signInSuccessedCallback = onSignInSuccessed;
		instance.signInFailedCallback = onSignInFailed;
		instance.connectedToRoomCallback = onConnectedToMatch;
		instance.leftRoomCallback = onLeftMatch;
		instance.roomConnectedCallback = onMatchConnected;
		instance.peerDeclinedCallback = onPlayerDeclined;
		instance.peerInvitedToRoomCallback = onPlayerInvitedToMatch;
		instance.peerJoinedCallback = onPlayerJoined;
		instance.peerLeftCallback = onPlayerLeft;
		instance.messageReceivedCallback = onMessageReceived;
		instance.showCustomWaitingUICallback = onShowCustomWaitingUI;
		instance.invitationReceivedCallback = onInvitationReceived;
		instance.realtimeMessageSentCallback = onRealTimeMessageSent;
	}

	long signInSuccessedCallback;
	long signInFailedCallback;
	long connectedToRoomCallback;
	long leftRoomCallback;
	long roomConnectedCallback;
	long peerDeclinedCallback;
	long peerInvitedToRoomCallback;
	long peerJoinedCallback;
	long peerLeftCallback;
	long messageReceivedCallback;
	long showCustomWaitingUICallback;
	long invitationReceivedCallback;
	long realtimeMessageSentCallback;

	/**
	 * Not posted to the UI thread. It affects rooms started afterwards by startQuickMatch or
	 * invitePlayers(), and the waiting-UI choice made in the room callbacks.
	 */
	public static void configRoom(int minOpponent, int maxOpponent) {
		instance.minOpponent = minOpponent;
		instance.maxOpponent = maxOpponent;
	}

	/**
	 * Auto-matches with the configured bounds. For example, after configRoom(1, 3) the server may
	 * fill a room of two to four players, counting the local one.
	 */
	public static void startQuickMatch(final long variant) {
		showProcessingPopup();

		instance.runOnUiThread(new Runnable() {
			public void run() {

				// Set inside the runnable, so it is in place before any room callback for this
				// room, which also runs on the UI thread, reads it.
				instance.quickGameMode = true;

				// auto-match criteria for the configured number of opponents
				Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						instance.minOpponent, instance.maxOpponent, 0L);

				// build the room config:
				RoomConfig.Builder roomConfigBuilder = RoomConfig
						.builder(instance);
				roomConfigBuilder.setMessageReceivedListener(instance);
				roomConfigBuilder.setRoomStatusUpdateListener(instance);
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
				RoomConfig roomConfig = roomConfigBuilder.build();

				// create room:
				Games.RealTimeMultiplayer.create(instance.mGoogleApiClient,
						roomConfig);

			}
		});
	}

	/**
	 * Opens the opponent picker. The chosen players come back through the RC_SELECT_PLAYERS case
	 * of onActivityResult, which builds the room.
	 */
	public static void invitePlayers() {
		showProcessingPopup();

		instance.runOnUiThread(new Runnable() {
			public void run() {
				// launch the player selection screen
				Intent intent = Games.RealTimeMultiplayer
						.getSelectOpponentsIntent(instance.mGoogleApiClient,
								instance.minOpponent, instance.maxOpponent);
				instance.startActivityForResult(intent, RC_SELECT_PLAYERS);
			}
		});
	}

	/**
	 * Used by native code after onInvitationReceived, and by onConnected for an invitation carried
	 * in the connection hint.
	 */
	public static void acceptInvitation(final String invId) {
		instance.runOnUiThread(new Runnable() {
			public void run() {

				instance.acceptInviteToRoom(invId);

			}
		});
	}

	/**
	 * Runs on the caller's thread, and a null or empty room id turns it into a no-op. The local
	 * participant and peers not in STATUS_JOINED are skipped, so one call sends one copy per
	 * remaining peer. Any type other than MESSAGE_UNRELIABLE is sent reliably.
	 */
	public static void sendMessage(final int type, final String message) {
		if (instance.mRoomId == null || instance.mRoomId.equals(""))
			return;
		// Send to all peers!
		for (Participant p : instance.mParticipants) {
			if (p.getParticipantId().equals(instance.mMyId)) {
				continue;
			}
			if (p.getStatus() != Participant.STATUS_JOINED) {
				continue;
			}

			if (type == MESSAGE_UNRELIABLE) {
				// getBytes uses the platform default charset, which is UTF-8 on Android, so the
				// logged length counts bytes, not characters.
				Log.i("CORE_MULTIPLAYER", "SEND UNRELIABLE MESSAGE - LENGHT"
						+ message.getBytes().length + " - DATA:" + message);
				Games.RealTimeMultiplayer.sendUnreliableMessage(
						instance.mGoogleApiClient, message.getBytes(),
						instance.mRoomId, p.getParticipantId());
			} else {
				// The returned token is the one onRealTimeMessageSent later receives for this
				// peer's copy.
				int tokenId = Games.RealTimeMultiplayer
						.sendReliableMessage(instance.mGoogleApiClient,
								instance, message.getBytes(), instance.mRoomId,
								p.getParticipantId());
				ReliableMessage msg = new ReliableMessage();
				msg.setTokenId(tokenId);
				msg.setMessage(message.getBytes());
				msg.setSendTime(instance.timeCounter);
				// Keyed by the token from sendReliableMessage so that onRealTimeMessageSent can
				// find the bytes again and resend them. A broadcast to three peers stores three
				// entries.
				instance.reliableMessages.put(tokenId, msg);
				Log.i("CORE_MULTIPLAYER", "SEND RELIABLE MESSAGE AT: "
						+ instance.timeCounter + " - TOKEN: " + tokenId
						+ " - LENGHT" + message.getBytes().length + " - DATA:"
						+ message);
			}
		}
	}

	/**
	 * Same fan-out as the String overload. The bytes are kept as they are, and a retry goes
	 * through this overload.
	 */
	public static void sendMessage(final int type, final byte[] message,
			final int length) {
		if (instance.mRoomId == null || instance.mRoomId.equals(""))
			return;
		// Send to all peers!
		for (Participant p : instance.mParticipants) {
			if (p.getParticipantId().equals(instance.mMyId)) {
				continue;
			}
			if (p.getStatus() != Participant.STATUS_JOINED) {
				continue;
			}

			if (type == MESSAGE_UNRELIABLE) {
				Log.i("CORE_MULTIPLAYER", "SEND UNRELIABLE MESSAGE - LENGHT"
						+ message.length + " - DATA:" + new String(message));
				Games.RealTimeMultiplayer.sendUnreliableMessage(
						instance.mGoogleApiClient, message, instance.mRoomId,
						p.getParticipantId());
			} else {
				int tokenId = Games.RealTimeMultiplayer
						.sendReliableMessage(instance.mGoogleApiClient,
								instance, message, instance.mRoomId,
								p.getParticipantId());
				ReliableMessage msg = new ReliableMessage();
				msg.setTokenId(tokenId);
				msg.setMessage(message);
				msg.setSendTime(instance.timeCounter);
				instance.reliableMessages.put(tokenId, msg);
				Log.i("CORE_MULTIPLAYER", "SEND RELIABLE MESSAGE AT: "
						+ instance.timeCounter + " - TOKEN: " + tokenId
						+ " - LENGHT" + message.length + " - DATA:"
						+ new String(message));
			}
		}
	}

	/**
	 * The chosen invitation returns through the RC_INVITATION_INBOX case. Cancelling there
	 * dismisses this popup.
	 */
	public static void showInvitations() {
		showProcessingPopup();

		instance.runOnUiThread(new Runnable() {
			public void run() {
				// show list of pending invitations
				Intent intent = Games.Invitations
						.getInvitationInboxIntent(instance.mGoogleApiClient);
				instance.startActivityForResult(intent, RC_INVITATION_INBOX);
			}
		});
	}

	/**
	 * mRoomId stays set here. onLeftRoom clears it once the leave has completed.
	 */
	public static void leaveMatch() {
		instance.runOnUiThread(new Runnable() {
			public void run() {

				if (instance.mRoomId != null) {
					Games.RealTimeMultiplayer.leave(instance.mGoogleApiClient,
							instance, instance.mRoomId);
				}

			}
		});
	}

	/**
	 * Returns true only when a resolution activity was started, and the caller stores that as
	 * mResolvingConnectionFailure. The activity's result arrives under requestCode. A failed send
	 * reconnects and returns false. An unresolvable error shows fallbackErrorMessage and returns
	 * false.
	 */
	public static boolean resolveConnectionFailure(Activity activity,
			GoogleApiClient client, ConnectionResult result, int requestCode,
			String fallbackErrorMessage) {
		boolean res = true;
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Return to the
				// default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				client.connect();
				res = false;
			}
		} else {
			// not resolvable... so show an error message
			Toast.makeText(activity, fallbackErrorMessage, Toast.LENGTH_LONG)
					.show();
			res = false;
		}
		return res;
	}

	/*****************************************************
	 * native call for cocos2dx
	 *******************************************************/

	private static native void onSignInSuccessed(long callback, String player);

	/**
	 * Implemented in native code. Each of these takes, as its first argument, the handle
	 * registered for its event.
	 */
	private static native void onSignInFailed(long callback);

	private static native void onConnectedToMatch(long callback, String player,
			String room);

	private static native void onLeftMatch(long callback, int statusCode,
			String roomId);

	private static native void onMatchConnected(long callback, int statusCode,
			String room);

	private static native void onPlayerDeclined(long callback, String room,
			String participantIds);

	private static native void onPlayerInvitedToMatch(long callback,
			String room, String participantIds);

	private static native void onPlayerJoined(long callback, String room,
			String participantIds);

	private static native void onPlayerLeft(long callback, String room,
			String participantIds);

	private static native void onMessageReceived(long callback, byte[] data);

	private static native void onShowCustomWaitingUI(long callback);

	private static native void onInvitationReceived(long callback, String id,
			String data);

	private static native void onRealTimeMessageSent(long callback,
			int statusCode, int tokenId, String recipientParticipantId);

	final static int MESSAGE_UNRELIABLE = 0;
	final static int MESSAGE_RELIABLE = 1;

	/**
	 * Runs on the UI thread when a room connects or is left. Pending tokens from the old room are
	 * forgotten, so late send callbacks for them find no entry and nothing is retried.
	 */
	void resetReliableMessagesManager() {
		reliableMessages.clear();
		timeCounter = 0;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Starts at most one resolution at a time, and only for the first automatic failure or a
		// failure after an explicit sign-in. Both triggers are used up here, so later failures
		// stay silent until signInGGS runs again.
		if (!mResolvingConnectionFailure
				&& (mSignInClicked || mAutoStartSignInFlow)) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = resolveConnectionFailure(this,
					mGoogleApiClient, result, RC_SIGN_IN, "Connection Error");
		}
	}

	void showWaitingRoom(Room room) {
		// Integer.MAX_VALUE: everyone has to join before the game starts
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(
				mGoogleApiClient, room, Integer.MAX_VALUE);
		// The screen's result returns to onActivityResult as RC_WAITING_ROOM.
		startActivityForResult(i, RC_WAITING_ROOM);
	}

	/**
	 * Builds, for native code, the list of joined opponents (excluding the local participant)
	 * through Match.toString. mMyId is looked up from the room when a callback arrives before it
	 * is known. A room where only the local player has joined gives a Match with no players.
	 */
	private static String parseRoomData(Room room) {
		if (instance.mMyId == null)
			instance.mMyId = room.getParticipantId(Games.Players
					.getCurrentPlayerId(instance.mGoogleApiClient));

		// Collect the joined opponents
		Match match = new Match();
		for (Participant p : room.getParticipants()) {
			if (p.getStatus() == Participant.STATUS_JOINED
					&& !p.getParticipantId().equals(instance.mMyId)) {
				Player opponent = new Player();
				opponent.setPlayer_id(p.getParticipantId());
				opponent.setPlayer_name(p.getDisplayName());
				match.addPlayer(opponent);
			}
		}

		return match.toString();
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Games calls need a connected client, so the invitation listener is registered here
		// rather than in onCreate.
		Games.Invitations.registerInvitationListener(mGoogleApiClient, this);

		instance.runOnUiThread(new Runnable() {
			public void run() {
				// Report the signed in player
				UserInfo player = new UserInfo();
				player.setUser_name(Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName());
				player.setUser_id(Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId());
				player.setEmail("");
				onSignInSuccessed(signInSuccessedCallback, player.toString());
				// If the connection hint carries an invitation, it is joined at once through
				// acceptInvitation, which posts another UI-thread runnable.
				if (connectionHint != null) {
					Invitation inv = connectionHint
							.getParcelable(Multiplayer.EXTRA_INVITATION);
					if (inv != null) {
						acceptInvitation(inv.getInvitationId());
					}
				}
			}
		});
	}

	// Called when room has been created
	@Override
	public void onRoomCreated(final int statusCode, final Room room) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (statusCode != GamesStatusCodes.STATUS_OK) {
					Toast.makeText(instance,
							"Cannot start multiplayer game. Please try again!",
							Toast.LENGTH_LONG).show();
					dismissProcessingPopup();
					return;
				} else {
					// mParticipants is not set here; it arrives with onConnectedToRoom.
					// Invitation-based rooms that allow more than one opponent hand the waiting
					// step to native code, and all other rooms get the standard waiting room.
					mRoomId = room.getRoomId();

					// show the waiting room UI
					if (!quickGameMode && maxOpponent > 1) {
						onShowCustomWaitingUI(showCustomWaitingUICallback);
					} else {
						showWaitingRoom(room);
					}
				}
			}
		});
	}

	@Override
	public void onJoinedRoom(final int statusCode, final Room room) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (statusCode != GamesStatusCodes.STATUS_OK) {
					Toast.makeText(
							instance,
							"Cannot join the match. Please try again!",
							Toast.LENGTH_LONG).show();
					dismissProcessingPopup();
					return;
				} else {
					// A joining player already belongs to the room, so all three room fields and
					// its own participant id are known here.
					mRoomId = room.getRoomId();
					mParticipants = room.getParticipants();
					mMyId = room.getParticipantId(Games.Players
							.getCurrentPlayerId(mGoogleApiClient));

					// show the waiting room UI
					if (!quickGameMode && maxOpponent > 1) {
						onShowCustomWaitingUI(showCustomWaitingUICallback);
					} else {
						showWaitingRoom(room);
					}
				}
			}
		});
	}

	@Override
	public void onRoomConnected(final int statusCode, final Room room) {
		// Dismissed on success and on failure alike. The reliable-message map is emptied before
		// native code hears that the match is connected.
		dismissProcessingPopup();

		instance.runOnUiThread(new Runnable() {
			public void run() {
				instance.resetReliableMessagesManager();

				if (statusCode != GamesStatusCodes.STATUS_OK) {
					Toast.makeText(instance,
							"Cannot start multiplayer game. Please try again!",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					if (room != null) {
						mParticipants = room.getParticipants();
					}
					onMatchConnected(roomConnectedCallback, statusCode,
							parseRoomData(room));
				}
			}
		});
	}

	@Override
	public void onConnectedToRoom(final Room room) {

		instance.runOnUiThread(new Runnable() {
			public void run() {
				// Fills all three room fields, then reports the local player's name and
				// participant id together with the current opponents.
				mRoomId = room.getRoomId();
				mParticipants = room.getParticipants();
				mMyId = room.getParticipantId(Games.Players
						.getCurrentPlayerId(mGoogleApiClient));

				Player player = new Player();
				player.setPlayer_name(Games.Players.getCurrentPlayer(
						mGoogleApiClient).getDisplayName());
				player.setPlayer_id(mMyId);

				onConnectedToMatch(connectedToRoomCallback,
						player.toString(), parseRoomData(room));
			}

		});
	}

	@Override
	public void onLeftRoom(final int statusCode, final String roomId) {
		// we have left the room
		Log.i("CORE_MULTIPLAYER", "LEFT ROOM");
		instance.runOnUiThread(new Runnable() {
			public void run() {
				// Pending reliable messages are dropped so nothing is retried into the room just
				// left. mRoomId is nulled last, after native code has the room id.
				instance.resetReliableMessagesManager();

				onLeftMatch(leftRoomCallback, statusCode, roomId);

				instance.mRoomId = null;
			}
		});
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		Log.i("CORE_MULTIPLAYER", "DISCONNECTED FROM ROOM");
	}

	@Override
	public void onRoomAutoMatching(Room room) {
	}

	@Override
	public void onRoomConnecting(Room room) {
	}

	@Override
	public void onPeersConnected(final Room room,
			final List<String> participantIds) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				if (room != null) {
					mParticipants = room.getParticipants();

				}
				// The newly connected ids go to native code as a Gson JSON array of strings, next
				// to the refreshed opponent list.
				Gson gson = new Gson();
				String json = gson.toJson(participantIds);
				onPlayerJoined(peerJoinedCallback, parseRoomData(room), json);

			}
		});
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		Log.i("CORE_MULTIPLAYER", "PEERS DISCONNECTED");
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		// Unlike onPeersConnected and onPeerLeft, this method and onPeerInvitedToRoom run on the
		// calling thread without runOnUiThread.
		if (room != null) {
			mParticipants = room.getParticipants();
		}

		Gson gson = new Gson();
		String json = gson.toJson(participantIds);
		onPlayerDeclined(peerDeclinedCallback, parseRoomData(room), json);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		if (room != null) {
			mParticipants = room.getParticipants();
		}

		Gson gson = new Gson();
		String json = gson.toJson(participantIds);
		onPlayerInvitedToMatch(peerInvitedToRoomCallback, parseRoomData(room),
				json);
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
	}

	@Override
	public void onPeerLeft(final Room room, final List<String> participantIds) {
		Log.i("CORE_MULTIPLAYER", "PEERS LEFT");
		instance.runOnUiThread(new Runnable() {
			public void run() {
				// Refreshes mParticipants so sendMessage stops addressing peers that have left.
				if (room != null) {
					mParticipants = room.getParticipants();
				}
				Gson gson = new Gson();
				String json = gson.toJson(participantIds);
				onPlayerLeft(peerLeftCallback, parseRoomData(room), json);
			}
		});
	}

	@Override
	public void onP2PConnected(String participantId) {
	}

	@Override
	public void onP2PDisconnected(String participantId) {
	}

	@Override
	public void onInvitationReceived(final Invitation invitation) {
		// Only offer invitations while we are not in a room
		if (mRoomId == null || mRoomId.isEmpty()) {
			instance.runOnUiThread(new Runnable() {
				public void run() {
					// Only the latest invitation id is kept. Native code receives the id plus a
					// ready-made prompt containing the inviter's name.
					mIncomingInvitationId = invitation.getInvitationId();
					String message = invitation.getInviter().getDisplayName()
							+ " is inviting you to play an online match. Would you like to join?";
					onInvitationReceived(invitationReceivedCallback,
							mIncomingInvitationId, message);
				}
			});
		}
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
		// The busy popup is dismissed whichever flow showed it. The stored id is forgotten only
		// when it matches the removed invitation.
		dismissProcessingPopup();
		if (mIncomingInvitationId != null
				&& mIncomingInvitationId.equals(invitationId)) {
			mIncomingInvitationId = null;
		}
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
		Log.i("CORE_MULTIPLAYER",
				"Realtime message received: "
						+ realTimeMessage.getSenderParticipantId());
		// The payload bytes go to native code unchanged. The sender id is only logged.
		onMessageReceived(messageReceivedCallback,
				realTimeMessage.getMessageData());
	}

	@Override
	public void onRealTimeMessageSent(int statusCode, int tokenId,
			String recipientParticipantId) {
		// On success the token's entry is dropped and only then is native code told. On network
		// failure or room-not-joined, the stored bytes are resent through sendMessage, which
		// addresses every joined peer rather than only recipientParticipantId, and each resend
		// gets new tokens. Other statuses leave the entry in the map until the next reset.
		if (statusCode == GamesStatusCodes.STATUS_OK) {
			Log.i("CORE_MULTIPLAYER", "REALTIME MESSAGE SENT OK - TOKEN: "
					+ tokenId);
			reliableMessages.remove(tokenId);

			onRealTimeMessageSent(realtimeMessageSentCallback, statusCode, tokenId,
					recipientParticipantId);
		} else if (statusCode == GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED) {
			Log.i("CORE_MULTIPLAYER", "REALTIME MESSAGE SENT FAILED DUE TO NETWORK");
			// get and then remove. A token that a reset has already dropped returns null and is
			// not resent. For example, a failed copy to one of three joined peers resends to all
			// three, which adds three new tokens.
			ReliableMessage msg = reliableMessages.get(tokenId);
			reliableMessages.remove(tokenId);
			if (msg != null) {
				sendMessage(MESSAGE_RELIABLE, msg.getMessage(), msg.getMessage().length);
			}

		} else if (statusCode == GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED){
			Log.i("CORE_MULTIPLAYER", "REALTIME MESSAGE SENT FAILED DUE TO ROOM NOT JOINED");
			ReliableMessage msg = reliableMessages.get(tokenId);
			reliableMessages.remove(tokenId);
			if (msg != null) {
				sendMessage(MESSAGE_RELIABLE, msg.getMessage(), msg.getMessage().length);
			}
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once, and onConnected then reports sign-in success to native code again.
		mGoogleApiClient.connect();
	}

	/**
	 * Runs on the UI thread through acceptInvitation. It keeps the screen on from this point, and
	 * the join reports back through onJoinedRoom.
	 */
	void acceptInviteToRoom(String invId) {
		// accept the invitation
		showProcessingPopup();

		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		roomConfigBuilder.setInvitationIdToAccept(invId)
				.setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Games.RealTimeMultiplayer.join(mGoogleApiClient,
				roomConfigBuilder.build());
	}

}
