// JNI helpers declared in core.h: Java object builders and Bitmap pixel transfer through JNI calls.
#include "core.h"

namespace q {

namespace {
struct LocalClass {
    JNIEnv *env;
    jclass c;
    LocalClass(JNIEnv *e, const char *name) : env(e), c(e->FindClass(name)) {}
    ~LocalClass() { if (c) env->DeleteLocalRef(c); }
    operator jclass() const { return c; }
};
}  // namespace

jobject newImage(JNIEnv *env, const ImagePtr &img) {
    if (!img) return nullptr;
    LocalClass c(env, "us/quasatro/eagle/Image");
    if (!c.c) return nullptr;
    jlong h = toHandle(img);
    jobject o = env->NewObject(c, env->GetMethodID(c, "<init>", "(J)V"), h);
    if (!o) releaseHandle<Image>(h);
    return o;
}

ImagePtr imageOf(jlong handle) { return fromHandle<Image>(handle); }

ImagePtr bitmapToImage(JNIEnv *env, jobject bitmap) {
    if (!bitmap) return nullptr;
    LocalClass bc(env, "android/graphics/Bitmap");
    int w = env->CallIntMethod(bitmap, env->GetMethodID(bc, "getWidth", "()I"));
    int h = env->CallIntMethod(bitmap, env->GetMethodID(bc, "getHeight", "()I"));
    if (w <= 0 || h <= 0 || env->ExceptionCheck()) return nullptr;
    bool a8 = false;
    jobject cfg = env->CallObjectMethod(bitmap, env->GetMethodID(bc, "getConfig", "()Landroid/graphics/Bitmap$Config;"));
    if (cfg) {
        LocalClass cc(env, "android/graphics/Bitmap$Config");
        jobject alpha8 = env->GetStaticObjectField(cc, env->GetStaticFieldID(cc, "ALPHA_8", "Landroid/graphics/Bitmap$Config;"));
        a8 = env->IsSameObject(cfg, alpha8);
        env->DeleteLocalRef(alpha8);
        env->DeleteLocalRef(cfg);
    }
    jintArray arr = env->NewIntArray(w * h);
    if (!arr) return nullptr;
    env->CallVoidMethod(bitmap, env->GetMethodID(bc, "getPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    if (env->ExceptionCheck()) { env->DeleteLocalRef(arr); return nullptr; }
    auto img = std::make_shared<Image>(w, h, a8 ? ALPHA8 : RGBA8);
    jint *p = env->GetIntArrayElements(arr, nullptr);
    for (size_t i = 0, n = (size_t)w * h; i < n; i++) {
        uint32_t c = (uint32_t)p[i];
        if (a8) { img->px[i] = c >> 24; continue; }
        uint8_t *d = &img->px[i * 4];
        d[0] = (c >> 16) & 255; d[1] = (c >> 8) & 255; d[2] = c & 255; d[3] = c >> 24;
    }
    env->ReleaseIntArrayElements(arr, p, JNI_ABORT);
    env->DeleteLocalRef(arr);
    return img;
}

jobject imageToBitmap(JNIEnv *env, const Image &img) {
    if (img.w <= 0 || img.h <= 0) return nullptr;
    size_t n = (size_t)img.w * img.h;
    jintArray arr = env->NewIntArray((jsize)n);
    if (!arr) return nullptr;
    jint *p = env->GetIntArrayElements(arr, nullptr);
    for (size_t i = 0; i < n; i++) {
        if (img.format == ALPHA8) {
            uint32_t v = img.px[i];
            p[i] = (jint)(0xFF000000u | v << 16 | v << 8 | v);
        } else {
            const uint8_t *s = &img.px[i * 4];
            p[i] = (jint)((uint32_t)s[3] << 24 | (uint32_t)s[0] << 16 | (uint32_t)s[1] << 8 | s[2]);
        }
    }
    env->ReleaseIntArrayElements(arr, p, 0);
    LocalClass bc(env, "android/graphics/Bitmap");
    LocalClass cc(env, "android/graphics/Bitmap$Config");
    jobject argb = env->GetStaticObjectField(cc, env->GetStaticFieldID(cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bmp = env->CallStaticObjectMethod(bc,
        env->GetStaticMethodID(bc, "createBitmap", "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
        arr, img.w, img.h, argb);
    env->DeleteLocalRef(argb);
    env->DeleteLocalRef(arr);
    return bmp;
}

jobject newPointF(JNIEnv *env, float x, float y) {
    LocalClass c(env, "android/graphics/PointF");
    return env->NewObject(c, env->GetMethodID(c, "<init>", "(FF)V"), x, y);
}

void readPointF(JNIEnv *env, jobject p, float &x, float &y) {
    x = y = 0;
    if (!p) return;
    LocalClass c(env, "android/graphics/PointF");
    x = env->GetFloatField(p, env->GetFieldID(c, "x", "F"));
    y = env->GetFloatField(p, env->GetFieldID(c, "y", "F"));
}

jobject newRectF(JNIEnv *env, float l, float t, float r, float b) {
    LocalClass c(env, "android/graphics/RectF");
    return env->NewObject(c, env->GetMethodID(c, "<init>", "(FFFF)V"), l, t, r, b);
}

void readRectF(JNIEnv *env, jobject r, float &l, float &t, float &rr, float &b) {
    l = t = rr = b = 0;
    if (!r) return;
    LocalClass c(env, "android/graphics/RectF");
    l = env->GetFloatField(r, env->GetFieldID(c, "left", "F"));
    t = env->GetFloatField(r, env->GetFieldID(c, "top", "F"));
    rr = env->GetFloatField(r, env->GetFieldID(c, "right", "F"));
    b = env->GetFloatField(r, env->GetFieldID(c, "bottom", "F"));
}

jobject newColor(JNIEnv *env, float r, float g, float b, float a) {
    LocalClass c(env, "us/quasatro/eagle/Color");
    if (!c.c) return nullptr;
    return env->NewObject(c, env->GetMethodID(c, "<init>", "(FFFF)V"), r, g, b, a);
}

bool readColor(JNIEnv *env, jobject col, float rgba[4]) {
    if (!col) return false;
    LocalClass c(env, "us/quasatro/eagle/Color");
    const char *names[4] = {"getR", "getG", "getB", "getA"};
    for (int i = 0; i < 4; i++) rgba[i] = env->CallFloatMethod(col, env->GetMethodID(c, names[i], "()F"));
    return true;
}

std::string toStd(JNIEnv *env, jstring s) {
    if (!s) return std::string();
    const char *c = env->GetStringUTFChars(s, nullptr);
    std::string r(c ? c : "");
    if (c) env->ReleaseStringUTFChars(s, c);
    return r;
}

jobject newWithHandle(JNIEnv *env, const char *cls, jlong handle) {
    LocalClass c(env, cls);
    if (!c.c) return nullptr;
    jobject o = env->AllocObject(c);
    if (!o) return nullptr;
    // Object.<init> only: without it the JVM never registers the finalizer that releases the handle.
    LocalClass oc(env, "java/lang/Object");
    env->CallNonvirtualVoidMethod(o, oc, env->GetMethodID(oc, "<init>", "()V"));
    env->SetLongField(o, env->GetFieldID(c, "coreHandle", "J"), handle);
    return o;
}

void throwIO(JNIEnv *env, const std::string &msg) {
    if (env->ExceptionCheck()) env->ExceptionClear();
    LocalClass c(env, "java/io/IOException");
    env->ThrowNew(c, msg.c_str());
}
}  // namespace q
