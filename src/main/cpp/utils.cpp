// JNI for us.quasatro.utils.AssetsHelper and UserWrapper (hidden values are not reproduced: empty / false).
#include <jni.h>

static jobject assetManager;

extern "C" JNIEXPORT void JNICALL Java_us_quasatro_utils_AssetsHelper_initAssets(JNIEnv *env, jclass, jobject assets) {
    if (assetManager) env->DeleteGlobalRef(assetManager);
    assetManager = assets ? env->NewGlobalRef(assets) : nullptr;
}

extern "C" JNIEXPORT jboolean JNICALL Java_us_quasatro_utils_UserWrapper_checkExisting(JNIEnv *, jclass, jint) {
    return JNI_FALSE;
}
extern "C" JNIEXPORT jstring JNICALL Java_us_quasatro_utils_UserWrapper_getBase64Key(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}
extern "C" JNIEXPORT jstring JNICALL Java_us_quasatro_utils_UserWrapper_getFbsEmail(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}
extern "C" JNIEXPORT jstring JNICALL Java_us_quasatro_utils_UserWrapper_getFbsPassword(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}
