// Plain stand-in for the on-screen renderer (no GL; under Robolectric a TextureView never gets a surface).
#include "core.h"

extern "C" {
JNIEXPORT void JNICALL Java_us_quasatro_canvas_Renderer_renderCanvas(JNIEnv *, jclass, jlong, jlong) {}
JNIEXPORT void JNICALL Java_us_quasatro_canvas_Renderer_renderLayer(JNIEnv *, jclass, jlong, jlong, jlong, jint) {}
JNIEXPORT jlong JNICALL Java_us_quasatro_canvas_Window_init(JNIEnv *, jobject, jobject) { return 0; }
JNIEXPORT void JNICALL Java_us_quasatro_canvas_Window_release(JNIEnv *, jobject, jlong) {}
JNIEXPORT jobject JNICALL Java_us_quasatro_canvas_Window_bounds(JNIEnv *env, jobject, jlong) { return q::newRectF(env, 0, 0, 0, 0); }
}
