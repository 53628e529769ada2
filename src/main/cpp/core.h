// Shared types of libquasatro-native: image buffers, handle boxes and the JNI helpers every
// part of the engine uses. Java wrappers keep a long handle that points at a Box holding a
// shared_ptr; release() deletes the box only, so canvases, states and engines keep their own
// references. Every call with handle 0 is a harmless no-op.
#pragma once

#include <jni.h>

#include <cstdint>
#include <memory>
#include <mutex>
#include <string>
#include <vector>

namespace q {

// EaglePixelFormat codes. RGB8 and ALPHA32F are stored as RGBA8 and ALPHA8.
enum Format { ALPHA8 = 0, ALPHA32F = 1, RGBA8 = 2, RGB8 = 3 };

// An image buffer. RGBA8 holds 4 bytes a pixel (R, G, B, A), not premultiplied, with the colour
// kept under A = 0; ALPHA8 holds 1 byte a pixel. Shared images are never changed in place:
// painting and filters make new buffers.
struct Image {
    int w = 0, h = 0;
    int format = RGBA8;
    std::vector<uint8_t> px;

    Image() = default;
    Image(int width, int height, int fmt)
        : w(width), h(height), format(fmt == ALPHA8 || fmt == ALPHA32F ? ALPHA8 : RGBA8),
          px((size_t)width * height * (format == ALPHA8 ? 1 : 4), 0) {}
    int channels() const { return format == ALPHA8 ? 1 : 4; }
    uint8_t *at(int x, int y) { return &px[((size_t)y * w + x) * channels()]; }
    const uint8_t *at(int x, int y) const { return &px[((size_t)y * w + x) * channels()]; }
    // Alpha of a pixel: A for RGBA8, the value for ALPHA8.
    uint8_t alpha(int x, int y) const { return format == ALPHA8 ? *at(x, y) : at(x, y)[3]; }
};
using ImagePtr = std::shared_ptr<Image>;

template <class T> struct Box { std::shared_ptr<T> p; };

template <class T> jlong toHandle(const std::shared_ptr<T> &p) {
    return p ? (jlong)(intptr_t) new Box<T>{p} : 0;
}
template <class T> std::shared_ptr<T> fromHandle(jlong h) {
    return h ? ((Box<T> *)(intptr_t)h)->p : std::shared_ptr<T>();
}
template <class T> void releaseHandle(jlong h) {
    if (h) delete (Box<T> *)(intptr_t)h;
}

// JNI helpers (jni_util.cpp).
jobject newImage(JNIEnv *env, const ImagePtr &img);      // us.quasatro.eagle.Image, null for null
ImagePtr imageOf(jlong handle);                           // null for 0
ImagePtr bitmapToImage(JNIEnv *env, jobject bitmap);      // ARGB Bitmap -> RGBA8 (or ALPHA8 for A_8)
jobject imageToBitmap(JNIEnv *env, const Image &img);     // -> ARGB_8888 Bitmap
jobject newPointF(JNIEnv *env, float x, float y);
void readPointF(JNIEnv *env, jobject p, float &x, float &y);
jobject newRectF(JNIEnv *env, float l, float t, float r, float b);
void readRectF(JNIEnv *env, jobject r, float &l, float &t, float &rr, float &b);
jobject newColor(JNIEnv *env, float r, float g, float b, float a);   // us.quasatro.eagle.Color
bool readColor(JNIEnv *env, jobject c, float rgba[4]);              // false for null
std::string toStd(JNIEnv *env, jstring s);
// Builds an object of a class whose only wanted state is its long coreHandle field, without
// running its constructors (ImageLayer, DrawableLayer, TextLayer, Canvas, Session, ...).
jobject newWithHandle(JNIEnv *env, const char *cls, jlong handle);
void throwIO(JNIEnv *env, const std::string &msg);

// Image helpers (image.cpp).
ImagePtr copyImage(const Image &src);
ImagePtr resizeImage(const Image &src, int w, int h);    // bilinear
ImagePtr toAlpha8(const Image &src);                      // alpha channel of any image
}  // namespace q
