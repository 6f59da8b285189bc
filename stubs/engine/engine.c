/*
 * Stand-in for the native game engine (libgame.so). The engine is not rebuilt: this library
 * only implements the `native` methods that com.valberia.helper.EzAppUtils declares, records
 * each call with its arguments through android.util.Log (tag "engine"), and answers true
 * where a boolean is asked.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *text) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
}

static void recordString(JNIEnv *env, const char *name, jstring value) {
	char text[512];
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	snprintf(text, sizeof text, "%s(%s)", name, chars ? chars : "null");
	if (chars) (*env)->ReleaseStringUTFChars(env, value, chars);
	record(env, text);
}

JNIEXPORT jstring JNICALL Java_com_valberia_helper_EzAppUtils_getGameLocalID(JNIEnv *env, jclass c, jstring token) {
	recordString(env, "getGameLocalID", token);
	return token;
}

JNIEXPORT jboolean JNICALL Java_com_valberia_helper_EzAppUtils_onIAPSuccess(JNIEnv *env, jclass c, jint item, jint slot) {
	char text[64];
	snprintf(text, sizeof text, "onIAPSuccess(%d, %d)", item, slot);
	record(env, text);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_valberia_helper_EzAppUtils_onIAPFailed(JNIEnv *env, jclass c) {
	record(env, "onIAPFailed()");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valberia_helper_EzAppUtils_onQuitGame(JNIEnv *env, jclass c) {
	record(env, "onQuitGame()");
}

JNIEXPORT void JNICALL Java_com_valberia_helper_EzAppUtils_onMiLoginSuccess(JNIEnv *env, jclass c) {
	record(env, "onMiLoginSuccess()");
}

JNIEXPORT void JNICALL Java_com_valberia_helper_EzAppUtils_nativeSetGameSignCode(JNIEnv *env, jclass c, jstring code) {
	recordString(env, "nativeSetGameSignCode", code);
}
