// EffectFilter (30 colour presets) and EffectGray (16 monochrome presets): a luma/saturation/gain
// colour matrix, a per-channel tone curve (contrast, gamma, cross-process, fade) and a vignette.
#include "core.h"

#include <algorithm>
#include <cmath>

using namespace q;

namespace {
struct Fx {
    float wr, wg, wb;   // luma weights
    float sat;          // 0 = monochrome
    float gr, gg, gb;   // channel gains (tone colour for monochrome)
    float con, gam, fade, cross, vig;
};

#define W .299f, .587f, .114f
const Fx kColor[30] = {
    {W, 1.35f, 1, 1, 1, 1.15f, 1, 0, 0, 0},
    {W, 1.1f, 1.08f, 1, .88f, 1.05f, .95f, 0, 0, 0},
    {W, 1.05f, .9f, 1, 1.1f, 1.05f, 1, 0, 0, 0},
    {W, .8f, 1.02f, 1, .96f, .9f, 1, .12f, 0, .1f},
    {W, 1.2f, 1, 1.02f, .92f, 1.1f, 1, 0, .6f, 0},
    {W, .7f, 1.1f, 1, .8f, .95f, 1.05f, .08f, 0, .35f},
    {W, .9f, 1, 1, 1, 1.4f, 1.05f, 0, 0, .3f},
    {W, .75f, 1.03f, 1, 1.05f, .85f, .85f, .1f, 0, 0},
    {W, 1.2f, 1.08f, .98f, 1, 1.1f, 1, 0, -.5f, .15f},
    {W, 1.15f, 1.12f, 1.02f, .8f, 1.05f, .9f, 0, 0, .2f},
    {W, 1, .95f, 1.08f, .95f, 1.05f, 1, .03f, 0, 0},
    {W, 1.05f, 1.06f, .92f, 1.06f, 1.05f, 1, 0, 0, .1f},
    {W, .45f, 1, 1, 1, 1.35f, 1, 0, 0, .2f},
    {W, 1.4f, 1.05f, 1, .9f, 1.25f, 1, 0, .3f, .6f},
    {W, .9f, 1, 1, 1, .8f, 1.1f, .15f, 0, 0},
    {W, 1.05f, 1.03f, 1.03f, 1.05f, .9f, .75f, .05f, 0, 0},
    {W, .8f, .95f, .98f, 1.02f, 1.15f, 1.3f, 0, 0, .4f},
    {W, .9f, .82f, .95f, 1.2f, 1, 1.05f, .04f, 0, .15f},
    {W, 1.25f, 1.15f, .98f, .75f, 1.1f, 1, 0, .2f, 0},
    {W, .85f, 1.05f, 1.02f, .92f, .92f, .9f, .1f, .25f, .25f},
    {W, 1.6f, 1, 1, 1.05f, 1.2f, .95f, 0, 0, 0},
    {W, .55f, .92f, 1, 1.08f, 1.1f, 1, .02f, 0, .1f},
    {W, 1, 1.1f, .95f, 1, 1, .92f, .06f, 0, 0},
    {W, 1, .8f, 1.05f, 1.05f, 1.05f, .95f, .03f, 0, 0},
    {W, 1.3f, 1.15f, .92f, .85f, 1.1f, .95f, 0, .35f, .3f},
    {W, .35f, 1.12f, 1, .78f, .9f, 1.05f, .1f, 0, .45f},
    {W, 1.15f, 1, 1, 1, 1.15f, 1, 0, -.6f, 0},
    {W, 1, 1, 1, 1, 1.3f, 1.45f, 0, 0, .5f},
    {W, 1.1f, .95f, 1.1f, .85f, 1.05f, .95f, .05f, 0, 0},
    {W, .65f, 1.08f, 1.02f, .9f, .8f, .85f, .18f, 0, .1f},
};

const Fx kGray[16] = {
    {W, 0, 1, 1, 1, 1, 1, 0, 0, 0},
    {W, 0, 1, 1, 1, 1.4f, 1, 0, 0, 0},
    {.6f, .3f, .1f, 0, 1, 1, 1, 1.15f, 1, 0, 0, 0},
    {.2f, .7f, .1f, 0, 1, 1, 1, 1.05f, 1, 0, 0, 0},
    {.15f, .3f, .55f, 0, 1, 1, 1, 1.1f, 1, 0, 0, 0},
    {W, 0, 1.07f, .94f, .75f, 1, 1, 0, 0, .1f},
    {W, 0, 1, .95f, 1.05f, 1.1f, 1.05f, 0, 0, 0},
    {W, 0, .75f, .95f, 1.15f, 1.05f, .95f, 0, 0, 0},
    {W, 0, 1, 1, 1, .85f, 1, .15f, 0, 0},
    {W, 0, 1, 1, 1, 1.5f, 1.35f, 0, 0, .5f},
    {W, 0, 1, 1, 1, .9f, .75f, .05f, 0, 0},
    {W, 0, 1.1f, 1, .7f, 1.05f, .95f, 0, 0, .15f},
    {W, 0, 1.03f, 1, .95f, .95f, 1.1f, .08f, 0, .2f},
    {.1f, .85f, .05f, 0, 1, 1, 1, 1.3f, .85f, 0, 0, .2f},
    {W, 0, .92f, 1.05f, .92f, 1, 1, .04f, 0, 0},
    {.35f, .5f, .15f, 0, 1, 1, 1, 1.2f, 1.05f, 0, 0, .6f},
};
#undef W

inline uint8_t clamp8(float v) { return (uint8_t)(v <= 0 ? 0 : v >= 255 ? 255 : v + 0.5f); }
inline float clamp1(float v) { return v < 0 ? 0 : v > 1 ? 1 : v; }

ImagePtr effect(const Image &src, const Fx &f) {
    ImagePtr out = copyImage(src);
    if (src.format == ALPHA8) return out;
    float lut[3][256];
    for (int k = 0; k < 3; k++)
        for (int i = 0; i < 256; i++) {
            float x = std::pow(clamp1(0.5f + (i / 255.f - 0.5f) * f.con), f.gam);
            float cr = k == 0 ? f.cross : k == 2 ? -f.cross : 0;
            x = clamp1(x + cr * (x * x * (3 - 2 * x) - x));
            lut[k][i] = 255 * (f.fade + x * (1 - f.fade));
        }
    const float g[3] = {f.gr, f.gg, f.gb};
    std::vector<float> ax(src.w), ay(src.h);
    for (int x = 0; x < src.w; x++) ax[x] = std::pow((x + 0.5f) / src.w * 2 - 1, 2.f) * f.vig / 2;
    for (int y = 0; y < src.h; y++) ay[y] = std::pow((y + 0.5f) / src.h * 2 - 1, 2.f) * f.vig / 2;
    for (int y = 0; y < src.h; y++)
        for (int x = 0; x < src.w; x++) {
            uint8_t *p = out->at(x, y);
            float Y = f.wr * p[0] + f.wg * p[1] + f.wb * p[2], v = 1 - ax[x] - ay[y];
            for (int k = 0; k < 3; k++) p[k] = clamp8(lut[k][clamp8((Y + f.sat * (p[k] - Y)) * g[k])] * v);
        }
    return out;
}

jobject run(JNIEnv *env, jlong h, const Fx &f) {
    ImagePtr src = fromHandle<Image>(h);
    return src ? newImage(env, effect(*src, f)) : nullptr;
}
}  // namespace

#define E(n, i) \
    JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_filters_EffectFilter_effectE##n(JNIEnv *e, jobject, jlong h) { return run(e, h, kColor[i]); }
#define G(n, i) \
    JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_filters_EffectGray_effectG##n(JNIEnv *e, jobject, jlong h) { return run(e, h, kGray[i]); }

extern "C" {
E(01, 0) E(02, 1) E(03, 2) E(04, 3) E(05, 4) E(06, 5) E(07, 6) E(08, 7) E(09, 8) E(10, 9)
E(11, 10) E(12, 11) E(13, 12) E(14, 13) E(15, 14) E(16, 15) E(17, 16) E(18, 17) E(19, 18) E(20, 19)
E(21, 20) E(22, 21) E(23, 22) E(24, 23) E(25, 24) E(26, 25) E(27, 26) E(28, 27) E(29, 28) E(30, 29)
G(01, 0) G(02, 1) G(03, 2) G(04, 3) G(05, 4) G(06, 5) G(07, 6) G(08, 7)
G(09, 8) G(10, 9) G(11, 10) G(12, 11) G(13, 12) G(14, 13) G(15, 14) G(16, 15)
}
