/*
 * STAND-IN for the game's native engine (libneogeo), which is not part of this project and is not
 * rebuilt. It exports the JNI functions that the Java code declares native; each one only prints
 * its name and arguments on Java's System.out, so a run (and a test) sees what the engine was told.
 */
#include <jni.h>
#include <stdio.h>

#define MP(name) Java_com_evsavex_game_multiplayer_MultiplayerAndroid_##name

static void say(JNIEnv *env, const char *call)
{
	char line[256];
	snprintf(line, sizeof line, "engine: %s", call);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_evsavex_game_base_activities_DEMainActivity_setGameOptions(
	JNIEnv *env, jobject self, jboolean processMotionAsKey, jboolean infinitGame)
{
	char call[64];
	snprintf(call, sizeof call, "setGameOptions(processMotionAsKey=%d, infinitGame=%d)", processMotionAsKey, infinitGame);
	say(env, call);
}

JNIEXPORT void JNICALL MP(mpConnectedToPeer)(JNIEnv *env, jobject self, jstring peerName, jint peerID, jint localID)
{
	const char *name = peerName ? (*env)->GetStringUTFChars(env, peerName, NULL) : NULL;
	char call[200];
	snprintf(call, sizeof call, "mpConnectedToPeer(%s, %d, %d)", name ? name : "null", peerID, localID);
	say(env, call);
	if (name)
		(*env)->ReleaseStringUTFChars(env, peerName, name);
}

JNIEXPORT void JNICALL MP(mpReceiveMiscData)(JNIEnv *env, jobject self, jbyteArray data, jint dataLen)
{
	char call[64];
	snprintf(call, sizeof call, "mpReceiveMiscData(%d bytes)", dataLen);
	say(env, call);
}

JNIEXPORT void JNICALL MP(mpDisconnected)(JNIEnv *env, jobject self) { say(env, "mpDisconnected()"); }
JNIEXPORT void JNICALL MP(mpFailure)(JNIEnv *env, jobject self) { say(env, "mpFailure()"); }
JNIEXPORT void JNICALL MP(mpHideDisconnectDialog)(JNIEnv *env, jobject self) { say(env, "mpHideDisconnectDialog()"); }
JNIEXPORT void JNICALL MP(mpIdle)(JNIEnv *env, jclass cls) { say(env, "mpIdle()"); }
JNIEXPORT void JNICALL MP(mpExit)(JNIEnv *env, jobject self) { say(env, "mpExit()"); }

JNIEXPORT void JNICALL Java_com_evsavex_game_multiplayer_DisconnectedAlert_mpExit(JNIEnv *env, jobject self)
{
	say(env, "DisconnectedAlert.mpExit()");
}
