/*
 * Stand-in for libplasma, the Flash engine (not available here). It renders nothing: it takes each
 * call the Java code makes and writes it with its arguments to the Android log (android.util.Log,
 * tag "plasma"), as a native library logs on a device.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *fmt, ...) {
    char msg[1024];
    va_list ap;
    jclass log;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
                                (*env)->NewStringUTF(env, "plasma"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_mellario_flashplayer_FlashplayerActivity_native_1globalInit(JNIEnv *env, jclass cls, jobject activity,
        jobject assets, jint supportSensor, jint resourceDir) {
    log_call(env, "native_globalInit %d %d", supportSensor, resourceDir);
}

JNIEXPORT void JNICALL Java_com_mellario_flashplayer_FlashplayerActivity_native_1globalUninit(JNIEnv *env, jclass cls) {
    log_call(env, "native_globalUninit");
}

JNIEXPORT void JNICALL Java_com_mellario_flashplayer_FlashplayerActivity_native_1handleSystemEvent(JNIEnv *env, jclass cls, jint event) {
    log_call(env, "native_handleSystemEvent %d", event);
}

JNIEXPORT void JNICALL Java_com_mellario_flashplayer_FlashplayerActivity_native_1processJavaCommand(JNIEnv *env, jclass cls, jint command,
        jint data1, jint data2, jstring str) {
    const char *s = str ? (*env)->GetStringUTFChars(env, str, 0) : NULL;
    log_call(env, "native_processJavaCommand %d %d %d %s", command, data1, data2, s ? s : "null");
    if (s) (*env)->ReleaseStringUTFChars(env, str, s);
}

JNIEXPORT void JNICALL Java_com_mellario_flashplayer_FlashplayerActivity_native_1onSensorEvent(JNIEnv *env, jclass cls, jfloat x, jfloat y,
        jfloat z) {
    log_call(env, "native_onSensorEvent %.2f %.2f %.2f", x, y, z);
}

/* The text field's canvas: how many pixels it has and how many of them are drawn (not transparent). */
JNIEXPORT jint JNICALL Java_com_mellario_flashplayer_FlashTextField_drawTextCallBack(JNIEnv *env, jclass cls, jintArray pixels) {
    jsize n = (*env)->GetArrayLength(env, pixels), drawn = 0, i;
    jint *p = (*env)->GetIntArrayElements(env, pixels, 0);
    for (i = 0; i < n; i++) {
        if (p[i] != 0) drawn++;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
    log_call(env, "drawTextCallBack %d %d", n, drawn);
    return 0;
}
