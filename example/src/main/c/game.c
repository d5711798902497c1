/*
 * The game's side of the native callbacks, as its C++ code receives them: each callback prints its
 * name and arguments on one line. Built with gcc into libgame.so, which the runner loads.
 */
#include <jni.h>
#include <stdio.h>

#define CB(cls, name) JNIEXPORT void JNICALL Java_com_elnetix_##cls##_##name
#define P(name) printf("%s", #name)

static void l(jlong v) { printf(" %lld", (long long) v); }
static void i(jint v) { printf(" %d", (int) v); }
static void z(jboolean v) { printf(" %s", v ? "true" : "false"); }

static void s(JNIEnv *env, jstring v)
{
    const char *c = v ? (*env)->GetStringUTFChars(env, v, NULL) : NULL;
    printf(" %s", c && *c ? c : "\"\"");
    if (c)
        (*env)->ReleaseStringUTFChars(env, v, c);
}

static void b(JNIEnv *env, jbyteArray v)
{
    jsize n = (*env)->GetArrayLength(env, v);
    jbyte *c = (*env)->GetByteArrayElements(env, v, NULL);
    printf(" %.*s", (int) n, (const char *) c);
    (*env)->ReleaseByteArrayElements(env, v, c, JNI_ABORT);
}

static void end(void) { printf("\n"); fflush(stdout); }

/* coreservices.CoreServicesManager */
CB(coreservices_CoreServicesManager, nativeCreateUserCallback)(JNIEnv *e, jclass c, jlong a) { P(nativeCreateUserCallback); l(a); end(); }
CB(coreservices_CoreServicesManager, nativeGetUserCallback)(JNIEnv *e, jclass c, jlong a, jstring j) { P(nativeGetUserCallback); l(a); s(e, j); end(); }
CB(coreservices_CoreServicesManager, nativeGetUsersCallback)(JNIEnv *e, jclass c, jlong a, jstring j) { P(nativeGetUsersCallback); l(a); s(e, j); end(); }
CB(coreservices_CoreServicesManager, nativePostScoreAtLevelCallback)(JNIEnv *e, jclass c, jlong a) { P(nativePostScoreAtLevelCallback); l(a); end(); }
CB(coreservices_CoreServicesManager, nativeGetScoreAtLevelCallback)(JNIEnv *e, jclass c, jlong a, jstring j) { P(nativeGetScoreAtLevelCallback); l(a); s(e, j); end(); }
CB(coreservices_CoreServicesManager, nativePostScoresCallback)(JNIEnv *e, jclass c, jlong a) { P(nativePostScoresCallback); l(a); end(); }

/* coreservices.multiplayer.CoreServicesManager */
CB(coreservices_multiplayer_CoreServicesManager, nativeCreateUserCallback)(JNIEnv *e, jclass c, jlong a) { P(nativeCreateUserCallback); l(a); end(); }
CB(coreservices_multiplayer_CoreServicesManager, nativeGetUserCallback)(JNIEnv *e, jclass c, jlong a, jstring j) { P(nativeGetUserCallback); l(a); s(e, j); end(); }
CB(coreservices_multiplayer_CoreServicesManager, nativePostUserCallback)(JNIEnv *e, jclass c, jlong a) { P(nativePostUserCallback); l(a); end(); }

/* coreads.CoreAdNetwork, coreinapp.CoreAdNetworkManager, coreinapp.CoreIAPManager */
CB(coreads_CoreAdNetwork, nativeInterstitialAdDiplayedCallback)(JNIEnv *e, jclass c, jlong a, jboolean ok) { P(nativeInterstitialAdDiplayedCallback); l(a); z(ok); end(); }
CB(coreads_CoreAdNetwork, nativeInterstitialAdClosedCallback)(JNIEnv *e, jclass c, jlong a) { P(nativeInterstitialAdClosedCallback); l(a); end(); }
CB(coreinapp_CoreAdNetworkManager, nativeFreeCoinCallback)(JNIEnv *e, jclass c, jlong a, jint n) { P(nativeFreeCoinCallback); l(a); i(n); end(); }
CB(coreinapp_CoreIAPManager, nativeTransactionCallback)(JNIEnv *e, jclass c, jlong a, jboolean ok, jstring sku) { P(nativeTransactionCallback); l(a); z(ok); s(e, sku); end(); }

/* coresocial.CoreSocialManager */
#define FB3(name) CB(coresocial_CoreSocialManager, name)(JNIEnv *e, jclass c, jlong a, jint r, jstring m) { P(name); l(a); i(r); s(e, m); end(); }
#define FB4(name) CB(coresocial_CoreSocialManager, name)(JNIEnv *e, jclass c, jlong a, jint r, jstring m, jstring d) { P(name); l(a); i(r); s(e, m); s(e, d); end(); }
FB4(nativeFBSessionCallback)
FB3(nativeFBMessageCallback)
FB4(nativeFBUserDetailsCallback)
FB4(nativeFBHighScoreCallback)
FB4(nativeIncomingRequestCallback)
FB4(nativeRequestSentCallback)
FB3(nativeFBPageLikeCallback)
FB3(nativePhotoPostCallback)
FB4(nativeFBFriendsRequestCallback)
CB(coresocial_CoreSocialManager, nativeFacebookRequestReceived)(JNIEnv *e, jclass c, jlong a, jint type, jstring id,
        jstring message, jstring senderId, jstring senderName, jstring receiverId, jstring result, jstring statusMessage)
{
    P(nativeFacebookRequestReceived); l(a); i(type); s(e, id); s(e, message); s(e, senderId); s(e, senderName);
    s(e, receiverId); s(e, result); s(e, statusMessage); end();
}

/* core.multiplayer.CoreMultiplayerActivity */
#define MP(name) CB(core_multiplayer_CoreMultiplayerActivity, name)
MP(onSignInSuccessed)(JNIEnv *e, jclass c, jlong a, jstring p) { P(onSignInSuccessed); l(a); s(e, p); end(); }
MP(onSignInFailed)(JNIEnv *e, jclass c, jlong a) { P(onSignInFailed); l(a); end(); }
MP(onConnectedToMatch)(JNIEnv *e, jclass c, jlong a, jstring p, jstring r) { P(onConnectedToMatch); l(a); s(e, p); s(e, r); end(); }
MP(onLeftMatch)(JNIEnv *e, jclass c, jlong a, jint st, jstring r) { P(onLeftMatch); l(a); i(st); s(e, r); end(); }
MP(onMatchConnected)(JNIEnv *e, jclass c, jlong a, jint st, jstring r) { P(onMatchConnected); l(a); i(st); s(e, r); end(); }
#define MP_ROOM(name) MP(name)(JNIEnv *e, jclass c, jlong a, jstring r, jstring ids) { P(name); l(a); s(e, r); s(e, ids); end(); }
MP_ROOM(onPlayerDeclined)
MP_ROOM(onPlayerInvitedToMatch)
MP_ROOM(onPlayerJoined)
MP_ROOM(onPlayerLeft)
MP(onMessageReceived)(JNIEnv *e, jclass c, jlong a, jbyteArray d) { P(onMessageReceived); l(a); b(e, d); end(); }
MP(onShowCustomWaitingUI)(JNIEnv *e, jclass c, jlong a) { P(onShowCustomWaitingUI); l(a); end(); }
MP(onInvitationReceived)(JNIEnv *e, jclass c, jlong a, jstring id, jstring m) { P(onInvitationReceived); l(a); s(e, id); s(e, m); end(); }
MP(onRealTimeMessageSent)(JNIEnv *e, jclass c, jlong a, jint st, jint token, jstring to) { P(onRealTimeMessageSent); l(a); i(st); i(token); s(e, to); end(); }
