/* Key() of SplashActivity and ReportActivity: the key that the build passes in as KEY. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zenbetix_android_moviestime_SplashActivity_Key(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, KEY);
}

JNIEXPORT jstring JNICALL Java_com_zenbetix_android_moviestime_ReportActivity_Key(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, KEY);
}
