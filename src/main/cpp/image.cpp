// Image buffer natives (us.quasatro.eagle.Image), file IO (us.quasatro.utils.ImageFile) and resampling.
#include "core.h"

#include <algorithm>
#include <cmath>

namespace q {

ImagePtr copyImage(const Image &src) { return std::make_shared<Image>(src); }

// Area average when shrinking, bilinear when growing; colour is alpha-weighted so hidden RGB survives.
static ImagePtr resampleRegion(const Image &s, float x0, float y0, float x1, float y1, int w, int h) {
    auto d = std::make_shared<Image>(w, h, s.format);
    int ch = s.channels();
    float sx = (x1 - x0) / w, sy = (y1 - y0) / h;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            double wc[3] = {0, 0, 0}, pc[4] = {0, 0, 0, 0}, wsum = 0;
            auto add = [&](int px, int py, double wt) {
                const uint8_t *p = s.at(std::min(std::max(px, 0), s.w - 1), std::min(std::max(py, 0), s.h - 1));
                for (int c = 0; c < ch; c++) pc[c] += p[c] * wt;
                if (ch == 4) for (int c = 0; c < 3; c++) wc[c] += p[c] * p[3] * wt;
                wsum += wt;
            };
            if (sx > 1 || sy > 1) {
                int ax = (int)std::floor(x0 + x * sx), bx = std::max(ax + 1, (int)std::ceil(x0 + (x + 1) * sx));
                int ay = (int)std::floor(y0 + y * sy), by = std::max(ay + 1, (int)std::ceil(y0 + (y + 1) * sy));
                for (int py = ay; py < by; py++)
                    for (int px = ax; px < bx; px++) add(px, py, 1);
            } else {
                float fx = x0 + (x + 0.5f) * sx - 0.5f, fy = y0 + (y + 0.5f) * sy - 0.5f;
                int ix = (int)std::floor(fx), iy = (int)std::floor(fy);
                float tx = fx - ix, ty = fy - iy;
                for (int k = 0; k < 4; k++)
                    add(ix + (k & 1), iy + (k >> 1), ((k & 1) ? tx : 1 - tx) * ((k >> 1) ? ty : 1 - ty));
            }
            uint8_t *o = d->at(x, y);
            if (ch == 1) { o[0] = (uint8_t)std::lround(pc[0] / wsum); continue; }
            for (int c = 0; c < 3; c++) o[c] = (uint8_t)std::lround(pc[3] > 0 ? wc[c] / pc[3] : pc[c] / wsum);
            o[3] = (uint8_t)std::lround(pc[3] / wsum);
        }
    return d;
}

ImagePtr resizeImage(const Image &src, int w, int h) {
    if (w == src.w && h == src.h) return copyImage(src);
    if (w <= 0 || h <= 0 || src.w <= 0 || src.h <= 0) return std::make_shared<Image>(std::max(w, 0), std::max(h, 0), src.format);
    return resampleRegion(src, 0, 0, (float)src.w, (float)src.h, w, h);
}

ImagePtr toAlpha8(const Image &src) {
    auto d = std::make_shared<Image>(src.w, src.h, ALPHA8);
    for (int y = 0; y < src.h; y++)
        for (int x = 0; x < src.w; x++) *d->at(x, y) = src.alpha(x, y);
    return d;
}

static ImagePtr rotateImage(const Image &s, int deg) {
    deg = ((deg % 360) + 360) % 360;
    if (deg != 90 && deg != 180 && deg != 270) return nullptr;
    bool swap = deg != 180;
    auto d = std::make_shared<Image>(swap ? s.h : s.w, swap ? s.w : s.h, s.format);
    int ch = s.channels();
    for (int y = 0; y < d->h; y++)
        for (int x = 0; x < d->w; x++) {
            int sx, sy;
            if (deg == 90) { sx = y; sy = s.h - 1 - x; }
            else if (deg == 180) { sx = s.w - 1 - x; sy = s.h - 1 - y; }
            else { sx = s.w - 1 - y; sy = x; }
            std::copy_n(s.at(sx, sy), ch, d->at(x, y));
        }
    return d;
}
}  // namespace q

using namespace q;

extern "C" {

JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_Image_create(JNIEnv *env, jclass, jint w, jint h, jint fmt, jobject color) {
    if (w <= 0 || h <= 0) return nullptr;
    auto img = std::make_shared<Image>(w, h, fmt);
    float c[4] = {0, 0, 0, 0};
    if (readColor(env, color, c)) {
        uint8_t v[4];
        for (int i = 0; i < 4; i++) v[i] = (uint8_t)std::lround(std::min(std::max(c[i], 0.f), 1.f) * 255);
        if (img->format == ALPHA8) std::fill(img->px.begin(), img->px.end(), v[3]);
        else for (size_t i = 0; i < img->px.size(); i += 4) std::copy_n(v, 4, &img->px[i]);
    }
    return newImage(env, img);
}

JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_Image_createFromBitmap(JNIEnv *env, jclass, jobject bmp) {
    return newImage(env, bitmapToImage(env, bmp));
}

JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_Image_createTransparent(JNIEnv *env, jclass, jint w, jint h) {
    if (w <= 0 || h <= 0) return nullptr;
    return newImage(env, std::make_shared<Image>(w, h, RGBA8));
}

JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_Image_crop(JNIEnv *env, jclass, jlong hImg, jobject size, jobject lt, jobject rb) {
    ImagePtr s = imageOf(hImg);
    if (!s || s->w <= 0 || s->h <= 0) return nullptr;
    float sw, sh, l, t, r, b;
    readPointF(env, size, sw, sh);
    readPointF(env, lt, l, t);
    readPointF(env, rb, r, b);
    auto norm = [](float v) { return (std::min(std::max(v, -1.f), 1.f) + 1) / 2; };
    int x0 = (int)std::lround(norm(std::min(l, r)) * s->w), x1 = (int)std::lround(norm(std::max(l, r)) * s->w);
    int y0 = (int)std::lround(norm(std::min(t, b)) * s->h), y1 = (int)std::lround(norm(std::max(t, b)) * s->h);
    if (x1 <= x0) x1 = std::min(x0 + 1, s->w), x0 = x1 - 1;
    if (y1 <= y0) y1 = std::min(y0 + 1, s->h), y0 = y1 - 1;
    int ow = (int)std::lround(sw), oh = (int)std::lround(sh);
    if (ow <= 0 || oh <= 0) ow = x1 - x0, oh = y1 - y0;
    auto c = std::make_shared<Image>(x1 - x0, y1 - y0, RGBA8);
    for (int y = y0; y < y1; y++)
        for (int x = x0; x < x1; x++) {
            uint8_t *d = c->at(x - x0, y - y0);
            if (s->format == ALPHA8) d[0] = d[1] = d[2] = d[3] = *s->at(x, y);
            else std::copy_n(s->at(x, y), 4, d);
        }
    return newImage(env, (ow == c->w && oh == c->h) ? c : resizeImage(*c, ow, oh));
}

JNIEXPORT jint JNICALL Java_us_quasatro_eagle_Image_width(JNIEnv *, jobject, jlong h) {
    ImagePtr i = imageOf(h);
    return i ? i->w : 0;
}

JNIEXPORT jint JNICALL Java_us_quasatro_eagle_Image_height(JNIEnv *, jobject, jlong h) {
    ImagePtr i = imageOf(h);
    return i ? i->h : 0;
}

JNIEXPORT void JNICALL Java_us_quasatro_eagle_Image_release(JNIEnv *, jobject, jlong h) { releaseHandle<Image>(h); }

JNIEXPORT jobject JNICALL Java_us_quasatro_utils_ImageFile_readImage(JNIEnv *env, jclass, jstring jpath, jint maxSize, jint orientation) {
    if (!jpath) return nullptr;
    jclass fc = env->FindClass("android/graphics/BitmapFactory");
    jclass oc = env->FindClass("android/graphics/BitmapFactory$Options");
    if (!fc || !oc) { env->ExceptionClear(); return nullptr; }
    jobject opts = env->NewObject(oc, env->GetMethodID(oc, "<init>", "()V"));
    jfieldID fBounds = env->GetFieldID(oc, "inJustDecodeBounds", "Z"), fSample = env->GetFieldID(oc, "inSampleSize", "I");
    jmethodID decode = env->GetStaticMethodID(fc, "decodeFile", "(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;");
    env->SetBooleanField(opts, fBounds, JNI_TRUE);
    jobject none = env->CallStaticObjectMethod(fc, decode, jpath, opts);
    if (env->ExceptionCheck()) { env->ExceptionClear(); return nullptr; }
    if (none) env->DeleteLocalRef(none);
    int ow = env->GetIntField(opts, env->GetFieldID(oc, "outWidth", "I"));
    int oh = env->GetIntField(opts, env->GetFieldID(oc, "outHeight", "I"));
    int sample = 1;
    while (maxSize > 0 && std::max(ow, oh) / (sample * 2) >= maxSize) sample *= 2;
    env->SetBooleanField(opts, fBounds, JNI_FALSE);
    env->SetIntField(opts, fSample, sample);
    jobject bmp = env->CallStaticObjectMethod(fc, decode, jpath, opts);
    if (env->ExceptionCheck()) { env->ExceptionClear(); return nullptr; }
    if (!bmp) return nullptr;
    ImagePtr img = bitmapToImage(env, bmp);
    jclass bc = env->GetObjectClass(bmp);
    env->CallVoidMethod(bmp, env->GetMethodID(bc, "recycle", "()V"));
    if (env->ExceptionCheck()) env->ExceptionClear();
    if (!img) return nullptr;
    if (img->format == ALPHA8) {
        auto c = std::make_shared<Image>(img->w, img->h, RGBA8);
        for (size_t i = 0; i < img->px.size(); i++) c->px[i * 4 + 3] = img->px[i];
        img = c;
    }
    int m = std::max(img->w, img->h);
    if (maxSize > 0 && m > maxSize) {
        double f = (double)maxSize / m;
        img = resizeImage(*img, std::max(1, (int)std::lround(img->w * f)), std::max(1, (int)std::lround(img->h * f)));
    }
    if (ImagePtr r = rotateImage(*img, orientation)) img = r;
    return newImage(env, img);
}

JNIEXPORT void JNICALL Java_us_quasatro_utils_ImageFile_saveImage(JNIEnv *env, jclass, jlong h, jstring jpath, jint quality) {
    ImagePtr img = imageOf(h);
    if (!img || !jpath) { throwIO(env, "no image or path"); return; }
    jobject bmp = imageToBitmap(env, *img);
    if (!bmp || env->ExceptionCheck()) { throwIO(env, "bitmap failed"); return; }
    jclass sc = env->FindClass("java/io/FileOutputStream");
    jobject out = env->NewObject(sc, env->GetMethodID(sc, "<init>", "(Ljava/lang/String;)V"), jpath);
    if (!out || env->ExceptionCheck()) { throwIO(env, "cannot open " + toStd(env, jpath)); return; }
    jclass fc = env->FindClass("android/graphics/Bitmap$CompressFormat");
    jobject fmt = env->GetStaticObjectField(fc, env->GetStaticFieldID(fc, quality == 0 ? "PNG" : "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    jclass bc = env->GetObjectClass(bmp);
    jboolean ok = env->CallBooleanMethod(bmp, env->GetMethodID(bc, "compress",
        "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), fmt, quality == 0 ? 100 : quality == 1 ? 95 : 70, out);
    bool failed = env->ExceptionCheck() || !ok;
    if (env->ExceptionCheck()) env->ExceptionClear();
    env->CallVoidMethod(out, env->GetMethodID(sc, "close", "()V"));
    failed = failed || env->ExceptionCheck();
    env->CallVoidMethod(bmp, env->GetMethodID(bc, "recycle", "()V"));
    if (failed) throwIO(env, "cannot write " + toStd(env, jpath));
}
}
