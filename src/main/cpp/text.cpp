// JNI for Image.createTextImage and TextLayer: text arrives as bitmaps already drawn in its colour.
#include "canvas.h"

using namespace q;

extern "C" JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_Image_createTextImage(JNIEnv *env, jclass, jobject withShadow,
        jobject plain, jfloat, jfloat, jfloat, jboolean shadowOn) {
    return newImage(env, bitmapToImage(env, shadowOn ? withShadow : plain));
}

extern "C" JNIEXPORT jlong JNICALL Java_us_quasatro_canvas_TextLayer_init(JNIEnv *, jobject) {
    auto l = std::make_shared<Layer>();
    l->type = 1;
    return toHandle(l);
}

extern "C" JNIEXPORT void JNICALL Java_us_quasatro_canvas_TextLayer_release(JNIEnv *, jobject, jlong h) {
    releaseHandle<Layer>(h);
}
