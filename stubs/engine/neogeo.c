/*
 * STAND-IN for the game's native engine (libneogeo), which is not part of this project and is not
 * rebuilt. It exports the JNI functions that the Java code declares native; each one only prints
 * its name and arguments, so a run shows what the engine was told.
 */
#include <jni.h>
#include <stdio.h>

#define MP(name) Java_com_evsavex_game_multiplayer_MultiplayerAndroid_##name

static void say(const char *call)
{
	printf("engine: %s\n", call);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_setGameOptions(
	JNIEnv *env, jobject self, jboolean processMotionAsKey, jboolean infinitGame)
{
	printf("engine: setGameOptions(processMotionAsKey=%d, infinitGame=%d)\n", processMotionAsKey, infinitGame);
	fflush(stdout);
}

JNIEXPORT void JNICALL MP(mpConnectedToPeer)(JNIEnv *env, jobject self, jstring peer, jint uID, jint deviceID)
{
	const char *name = peer ? (*env)->GetStringUTFChars(env, peer, NULL) : NULL;
	printf("engine: mpConnectedToPeer(%s, %d, %d)\n", name ? name : "null", uID, deviceID);
	fflush(stdout);
	if (name)
		(*env)->ReleaseStringUTFChars(env, peer, name);
}

JNIEXPORT void JNICALL MP(mpReceiveMiscData)(JNIEnv *env, jobject self, jbyteArray data, jint dataLen)
{
	printf("engine: mpReceiveMiscData(%d bytes)\n", dataLen);
	fflush(stdout);
}

JNIEXPORT void JNICALL MP(mpDisconnected)(JNIEnv *env, jobject self) { say("mpDisconnected()"); }
JNIEXPORT void JNICALL MP(mpFailure)(JNIEnv *env, jobject self) { say("mpFailure()"); }
JNIEXPORT void JNICALL MP(mpHideDisconnectDialog)(JNIEnv *env, jobject self) { say("mpHideDisconnectDialog()"); }
JNIEXPORT void JNICALL MP(mpIdle)(JNIEnv *env, jclass cls) { say("mpIdle()"); }
JNIEXPORT void JNICALL MP(mpExit)(JNIEnv *env, jobject self) { say("mpExit()"); }

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_DisconnectedAlert_mpExit(JNIEnv *env, jobject self)
{
	say("DisconnectedAlert.mpExit()");
}
