/*
 * Stand-in for the native voice-call SDK (libvoicesdk), which is not part of this project.
 * It implements only the natives that com.lantazo.voicesdk.VoiceChat calls from Java: ctor,
 * registerEventHandler, unregisterEventHandler, CloseCallSdk and ReinitializeVoiceChat.
 * No call is placed and no event is sent. Like the SDK, it runs one engine per process: ctor
 * builds it for a user id and binds it to the Java object, ReinitializeVoiceChat switches its
 * user, registerEventHandler/unregisterEventHandler hold and drop the handler, and CloseCallSdk
 * releases it. Building a second engine while one is open, or using an object whose engine was
 * released, throws IllegalStateException.
 */
#include <jni.h>
#include <stdio.h>

static jobject current = NULL;   /* global ref to the VoiceChat object owning the open engine */
static jobject handler = NULL;   /* global ref to the registered event handler, may stay NULL */
static jlong user_id = 0;
static int instances_built = 0;

static void throw_state(JNIEnv *env, const char *what)
{
	char msg[160];
	jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
	snprintf(msg, sizeof msg, "voicesdk: %s (engine %d, user %lld)", what, instances_built, (long long) user_id);
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, msg);
}

static int is_open(JNIEnv *env, jobject thiz)
{
	if (current != NULL && (*env)->IsSameObject(env, current, thiz))
		return 1;
	throw_state(env, "this instance has no open engine");
	return 0;
}

JNIEXPORT void JNICALL Java_com_lantazo_voicesdk_VoiceChat_ctor(JNIEnv *env, jobject thiz, jlong userId)
{
	if (current != NULL) {
		throw_state(env, "an engine is already open");
		return;
	}
	current = (*env)->NewGlobalRef(env, thiz);
	user_id = userId;
	instances_built++;
}

JNIEXPORT void JNICALL Java_com_lantazo_voicesdk_VoiceChat_registerEventHandler(JNIEnv *env, jobject thiz, jobject h)
{
	if (!is_open(env, thiz))
		return;
	if (handler != NULL)
		(*env)->DeleteGlobalRef(env, handler);
	handler = h != NULL ? (*env)->NewGlobalRef(env, h) : NULL;
}

JNIEXPORT void JNICALL Java_com_lantazo_voicesdk_VoiceChat_unregisterEventHandler(JNIEnv *env, jobject thiz)
{
	if (!is_open(env, thiz))
		return;
	if (handler != NULL)
		(*env)->DeleteGlobalRef(env, handler);
	handler = NULL;
}

JNIEXPORT void JNICALL Java_com_lantazo_voicesdk_VoiceChat_ReinitializeVoiceChat(JNIEnv *env, jobject thiz, jlong userId)
{
	if (!is_open(env, thiz))
		return;
	user_id = userId;
}

JNIEXPORT void JNICALL Java_com_lantazo_voicesdk_VoiceChat_CloseCallSdk(JNIEnv *env, jobject thiz)
{
	if (!is_open(env, thiz))
		return;
	(*env)->DeleteGlobalRef(env, current);
	current = NULL;
	user_id = 0;
}
