// HairEngine natives: alpha inside the user's hair strokes from local foreground/background colours.
#include "oculus.h"

#include <algorithm>
#include <cmath>

namespace q {

// alpha = projection of I onto the line B..F, with F/B the local means of opaque and transparent
// (RGB kept under A=0) source pixels outside the strokes.
static void runHair(HairEngine &e, const Image &strokes) {
    e.progress = 0;
    const Image &s = *e.src;
    int w = s.w, h = s.h;
    size_t n = (size_t)w * h;
    std::vector<uint8_t> st = alphaAt(strokes, w, h), lab(n);
    for (size_t i = 0; i < n; i++) {
        uint8_t a = s.alpha(i % w, i / w);
        lab[i] = st[i] > 127 ? 0 : a >= 250 ? 1 : a <= 5 ? 2 : 3;
    }
    TileMeans tm;
    tm.build(s, lab, 32, 16);
    e.progress = 10;
    auto alpha = toAlpha8(s);
    auto bg = std::make_shared<Image>(w, h, RGBA8);
    float c[3];
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            size_t i = (size_t)y * w + x, t = tm.tile(x, y);
            if (lab[i] || tm.has[t] != 3) continue;
            const float *F = &tm.m[t * 6], *B = F + 3;
            float dot = 0, dd = 0;
            rgbOf(s, i, c);
            for (int k = 0; k < 3; k++) {
                dot += (c[k] - B[k]) * (F[k] - B[k]);
                dd += (F[k] - B[k]) * (F[k] - B[k]);
            }
            if (dd < 1) continue;
            alpha->px[i] = (uint8_t)std::lround(std::clamp(dot / dd, 0.f, 1.f) * 255);
            uint8_t *o = bg->at(x, y);
            for (int k = 0; k < 3; k++) o[k] = (uint8_t)std::lround(B[k]);
            o[3] = 255;
        }
        e.progress = 10 + 85 * y / h;
    }
    {
        std::lock_guard<std::mutex> l(e.mu);
        e.alpha = alpha;
        e.bg = bg;
    }
    e.progress = 100;
}

// src with the engine alpha; recon also solves I = aF + (1-a)B for F where B was estimated.
static ImagePtr hairResult(HairEngine &e, const Image &s, bool recon) {
    ImagePtr a, bg;
    {
        std::lock_guard<std::mutex> l(e.mu);
        a = e.alpha;
        bg = e.bg;
    }
    bool fit = a && a->w == s.w && a->h == s.h;
    auto out = std::make_shared<Image>(s.w, s.h, RGBA8);
    float c[3];
    for (size_t i = 0; i < (size_t)s.w * s.h; i++) {
        uint8_t *o = &out->px[i * 4];
        rgbOf(s, i, c);
        o[3] = fit ? a->px[i] : s.alpha(i % s.w, i / s.w);
        const uint8_t *b = fit ? &bg->px[i * 4] : nullptr;
        float af = o[3] / 255.f;
        for (int k = 0; k < 3; k++)
            o[k] = (uint8_t)(recon && b && b[3] && af > 0 ? std::clamp((c[k] - (1 - af) * b[k]) / af, 0.f, 255.f) : c[k]);
    }
    return out;
}
}  // namespace q

using namespace q;

#define HAIR(n) Java_us_quasatro_oculus_HairEngine_##n

extern "C" {

JNIEXPORT jlong JNICALL HAIR(init)(JNIEnv *, jobject, jlong img) {
    auto s = imageOf(img);
    if (!s) return 0;
    auto e = std::make_shared<HairEngine>();
    e->src = s;
    return toHandle(e);
}

JNIEXPORT jlong JNICALL HAIR(duplicate)(JNIEnv *, jobject, jlong h) {
    auto s = fromHandle<HairEngine>(h);
    if (!s) return 0;
    auto e = std::make_shared<HairEngine>();
    e->src = s->src;
    {
        std::lock_guard<std::mutex> l(s->mu);
        e->alpha = s->alpha;
        e->bg = s->bg;
    }
    e->progress = s->progress.load();
    return toHandle(e);
}

JNIEXPORT jboolean JNICALL HAIR(canProcess)(JNIEnv *, jobject, jlong h, jlong mask) {
    auto m = imageOf(mask);
    if (!fromHandle<HairEngine>(h) || !m) return false;
    for (int y = 0; y < m->h; y++)
        for (int x = 0; x < m->w; x++)
            if (m->alpha(x, y)) return true;
    return false;
}

JNIEXPORT void JNICALL HAIR(process)(JNIEnv *, jobject, jlong h, jlong mask) {
    auto e = fromHandle<HairEngine>(h);
    auto m = imageOf(mask);
    if (e && m) runHair(*e, *m);
}

JNIEXPORT jint JNICALL HAIR(progress)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<HairEngine>(h);
    return e ? e->progress.load() : 0;
}

JNIEXPORT jobject JNICALL HAIR(result)(JNIEnv *env, jobject, jlong h, jlong src, jfloat recon) {
    auto e = fromHandle<HairEngine>(h);
    if (!e) return nullptr;
    auto s = imageOf(src);
    return newImage(env, hairResult(*e, s ? *s : *e->src, recon >= 0.5f));
}

JNIEXPORT jobject JNICALL HAIR(alphaMask)(JNIEnv *env, jobject, jlong h) {
    auto e = fromHandle<HairEngine>(h);
    if (!e) return nullptr;
    std::lock_guard<std::mutex> l(e->mu);
    return newImage(env, e->alpha ? e->alpha : toAlpha8(*e->src));
}

JNIEXPORT jobject JNICALL HAIR(fgMask)(JNIEnv *env, jobject, jlong h) {
    auto e = fromHandle<HairEngine>(h);
    if (!e) return nullptr;
    ImagePtr a;
    {
        std::lock_guard<std::mutex> l(e->mu);
        a = e->alpha ? e->alpha : toAlpha8(*e->src);
    }
    auto m = std::make_shared<Image>(a->w, a->h, ALPHA8);
    for (size_t i = 0; i < m->px.size(); i++) m->px[i] = a->px[i] >= 128 ? 255 : 0;
    return newImage(env, m);
}

JNIEXPORT void JNICALL HAIR(release)(JNIEnv *, jobject, jlong h) { releaseHandle<HairEngine>(h); }

}  // extern "C"
