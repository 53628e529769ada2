// Filter natives of us.quasatro.eagle.filters: adjust, blur, gray, masked variants, smoother,
// resize and the distance-transform masks.
#include "core.h"

#include <algorithm>
#include <cmath>

using namespace q;

namespace {
inline uint8_t clamp8(float v) { return (uint8_t)(v <= 0 ? 0 : v >= 255 ? 255 : v + 0.5f); }
inline float clamp1(float v) { return v < 0 ? 0 : v > 1 ? 1 : v; }

float getF(JNIEnv *env, jobject o, const char *name) {
    return env->CallFloatMethod(o, env->GetMethodID(env->GetObjectClass(o), name, "()F"));
}
int getI(JNIEnv *env, jobject o, const char *name) {
    return env->CallIntMethod(o, env->GetMethodID(env->GetObjectClass(o), name, "()I"));
}

// Running-mean box of radius b over n samples (ch channels, stride in bytes between samples).
void boxLine(uint8_t *p, int n, int stride, int ch, int b, std::vector<int> &buf) {
    buf.resize((size_t)n * ch);
    for (int i = 0; i < n; i++)
        for (int c = 0; c < ch; c++) buf[(size_t)i * ch + c] = p[(size_t)i * stride + c];
    const int div = 2 * b + 1;
    auto at = [&](int i, int c) { return buf[(size_t)std::min(std::max(i, 0), n - 1) * ch + c]; };
    for (int c = 0; c < ch; c++) {
        int sum = 0;
        for (int k = -b; k <= b; k++) sum += at(k, c);
        for (int i = 0; i < n; i++) {
            p[(size_t)i * stride + c] = (uint8_t)((sum + div / 2) / div);
            sum += at(i + b + 1, c) - at(i - b, c);
        }
    }
}

// Three box passes each way, about a Gaussian of sigma b.
void boxBlur(Image &img, int b) {
    const int ch = img.channels();
    std::vector<int> buf;
    for (int pass = 0; pass < 3; pass++) {
        for (int y = 0; y < img.h; y++) boxLine(img.at(0, y), img.w, ch, ch, b, buf);
        for (int x = 0; x < img.w; x++) boxLine(img.at(x, 0), img.h, img.w * ch, ch, b, buf);
    }
}

// Blurred copy of src (premultiplied for RGBA), alpha and hidden colour kept from src.
ImagePtr blurred(const Image &src, int radius) {
    ImagePtr out = copyImage(src);
    int b = (radius + 1) / 2;
    if (b < 1 || src.px.empty()) return out;
    std::vector<uint8_t> &px = out->px;
    if (src.format == ALPHA8) {
        boxBlur(*out, b);
        return out;
    }
    for (size_t i = 0; i < px.size(); i += 4)
        for (int c = 0; c < 3; c++) px[i + c] = (uint8_t)((px[i + c] * px[i + 3] + 127) / 255);
    boxBlur(*out, b);
    for (size_t i = 0; i < px.size(); i += 4) {
        int a = px[i + 3];
        for (int c = 0; c < 3; c++) px[i + c] = a ? (uint8_t)std::min(255, (px[i + c] * 255 + a / 2) / a) : src.px[i + c];
        px[i + 3] = src.px[i + 3];
    }
    return out;
}

// Mask value for pixel (x, y) of a w x h image, nearest sample if the sizes differ.
inline float maskAt(const Image &m, int x, int y, int w, int h) {
    return m.alpha((int)((long long)x * m.w / w), (int)((long long)y * m.h / h)) / 255.f;
}

inline float luma(const uint8_t *p) { return 0.299f * p[0] + 0.587f * p[1] + 0.114f * p[2]; }

// Gray mix of src by magnitude m times the optional mask.
ImagePtr grayMix(const Image &src, const Image *mask, float m) {
    ImagePtr out = copyImage(src);
    if (src.format == ALPHA8) return out;
    for (int y = 0; y < src.h; y++)
        for (int x = 0; x < src.w; x++) {
            uint8_t *p = out->at(x, y);
            float k = mask ? m * maskAt(*mask, x, y, src.w, src.h) : m, Y = luma(p);
            for (int c = 0; c < 3; c++) p[c] = clamp8(p[c] + (Y - p[c]) * k);
        }
    return out;
}

typedef float M3[9];
void mul(const float *a, const float *b, float *r) {
    float t[9];
    for (int i = 0; i < 3; i++)
        for (int j = 0; j < 3; j++) t[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
    std::copy(t, t + 9, r);
}

ImagePtr adjust(const Image &src, float br, float wa, float co, float hu, float sa, float ti, float se,
                float ex, float ga, float hi, float sh, float sr) {
    ImagePtr out = copyImage(src);
    if (src.format == ALPHA8) return out;
    float lut[256], ig = 1 / std::max(ga, 0.01f), ek = std::pow(2.f, ex);
    for (int i = 0; i < 256; i++) {
        float c = i / 255.f * ek + br;
        c = clamp1((c - 0.5f) * co + 0.5f);
        c = std::pow(c, ig);
        if (c > 0.5f) c = 0.5f + (c - 0.5f) * hi;
        lut[i] = c;
    }
    const float W[3] = {0.299f, 0.587f, 0.114f};
    M3 m, t;
    for (int i = 0; i < 9; i++) m[i] = (i % 4 == 0 ? sa : 0) + (1 - sa) * W[i % 3];
    const M3 T = {0.299f, 0.587f, 0.114f, 0.596f, -0.274f, -0.322f, 0.211f, -0.523f, 0.312f};
    const M3 Ti = {1, 0.956f, 0.621f, 1, -0.272f, -0.647f, 1, -1.106f, 1.703f};
    const float cs = std::cos(hu), sn = std::sin(hu);
    const M3 R = {1, 0, 0, 0, cs, -sn, 0, sn, cs};
    mul(R, T, t);
    mul(Ti, t, t);
    mul(t, m, m);
    const float as = std::fabs(se);
    const M3 S = {0.393f, 0.769f, 0.189f, 0.349f, 0.686f, 0.168f, 0.272f, 0.534f, 0.131f};
    M3 sm;
    for (int i = 0; i < 9; i++) sm[i] = (i % 4 == 0 ? 1 - as : 0) + as * S[i];
    float off[3] = {0.2f * wa, -0.1f * ti, -0.2f * wa}, o[3];
    for (int i = 0; i < 3; i++) o[i] = sm[i * 3] * off[0] + sm[i * 3 + 1] * off[1] + sm[i * 3 + 2] * off[2];
    mul(sm, m, m);
    const float sk = sh / 300 * 0.5f;
    for (size_t i = 0; i < out->px.size(); i += 4) {
        uint8_t *p = &out->px[i];
        float c[3] = {lut[p[0]], lut[p[1]], lut[p[2]]};
        if (sk != 0) {
            float L = 1 - (W[0] * c[0] + W[1] * c[1] + W[2] * c[2]), d = sk * L * L;
            for (float &v : c) v += d;
        }
        for (int k = 0; k < 3; k++) p[k] = clamp8(255 * (m[k * 3] * c[0] + m[k * 3 + 1] * c[1] + m[k * 3 + 2] * c[2] + o[k]));
    }
    if (sr > 0) {
        const int w = out->w, rw = w * 4;
        std::vector<uint8_t> prev(out->px.begin(), out->px.begin() + rw), cur = prev, next;
        for (int y = 0; y < out->h; y++) {
            next = y + 1 < out->h ? std::vector<uint8_t>(out->at(0, y + 1), out->at(0, y + 1) + rw) : cur;
            uint8_t *p = out->at(0, y);
            for (int x = 0; x < w; x++) {
                int xl = std::max(x - 1, 0) * 4, xr = std::min(x + 1, w - 1) * 4;
                for (int c = 0; c < 3; c++) {
                    int s = 0;
                    for (const auto *row : {&prev, &cur, &next}) s += (*row)[xl + c] + (*row)[x * 4 + c] + (*row)[xr + c];
                    float v = cur[x * 4 + c];
                    p[x * 4 + c] = clamp8(v + 2 * sr * (v - s / 9.f));
                }
            }
            prev.swap(cur);
            cur.swap(next);
        }
    }
    return out;
}

// Euclidean distance transform along one line (squared distances, Felzenszwalb).
void edt1(std::vector<float> &f, int n, std::vector<int> &v, std::vector<float> &z, std::vector<float> &d) {
    v.resize(n);
    z.resize(n + 1);
    d.resize(n);
    int k = 0;
    v[0] = 0;
    z[0] = -INFINITY;
    z[1] = INFINITY;
    for (int q = 1; q < n; q++) {
        float s;
        while (true) {
            s = ((f[q] + (float)q * q) - (f[v[k]] + (float)v[k] * v[k])) / (2.f * q - 2.f * v[k]);
            if (s <= z[k] && k > 0) k--;
            else break;
        }
        if (s <= z[k]) { v[k] = q; z[k + 1] = INFINITY; continue; }
        k++;
        v[k] = q;
        z[k] = s;
        z[k + 1] = INFINITY;
    }
    k = 0;
    for (int q = 0; q < n; q++) {
        while (z[k + 1] < q) k++;
        d[q] = (float)(q - v[k]) * (q - v[k]) + f[v[k]];
    }
    for (int q = 0; q < n; q++) f[q] = d[q];
}

// Distance to the subject (mask > 0, or the centre without one): axis 0 Euclidean, 1 along y
// only, 2 along x only; scaled by the largest distance or by the subject size.
ImagePtr distance(const Image &m, bool addAlpha, int axis, bool normalized) {
    const int w = m.w, h = m.h;
    auto out = std::make_shared<Image>(w, h, ALPHA8);
    if (!w || !h) return out;
    int x0 = w, y0 = h, x1 = -1, y1 = -1;
    if (addAlpha)
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (m.alpha(x, y)) x0 = std::min(x0, x), x1 = std::max(x1, x), y0 = std::min(y0, y), y1 = std::max(y1, y);
    const bool none = x1 < 0;
    auto seed = [&](int x, int y) {
        return none ? (axis == 2 || y == h / 2) && (axis == 1 || x == w / 2) : m.alpha(x, y) > 0;
    };
    std::vector<float> dist((size_t)w * h);
    if (axis == 0) {
        const float INF = 1e20f;
        std::vector<float> f(std::max(w, h)), z, d;
        std::vector<int> v;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) f[y] = seed(x, y) ? 0 : INF;
            edt1(f, h, v, z, d);
            for (int y = 0; y < h; y++) dist[(size_t)y * w + x] = f[y];
        }
        for (int y = 0; y < h; y++) {
            std::copy(&dist[(size_t)y * w], &dist[(size_t)y * w] + w, f.begin());
            edt1(f, w, v, z, d);
            for (int x = 0; x < w; x++) dist[(size_t)y * w + x] = std::sqrt(f[x]);
        }
    } else {
        const int n = axis == 1 ? h : w;
        std::vector<char> on(n, 0);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (seed(x, y)) on[axis == 1 ? y : x] = 1;
        std::vector<float> line(n, 1e9f);
        for (int pass = 0, last = -1; pass < 2; pass++, last = -1)
            for (int j = 0; j < n; j++) {
                int i = pass ? n - 1 - j : j;
                if (on[i]) last = i;
                if (last >= 0) line[i] = std::min(line[i], (float)std::abs(i - last));
            }
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) dist[(size_t)y * w + x] = line[axis == 1 ? y : x];
    }
    float norm;
    if (normalized) {
        float bw = none ? w : x1 - x0 + 1, bh = none ? h : y1 - y0 + 1;
        norm = axis == 1 ? bh : axis == 2 ? bw : std::max(bw, bh);
    } else {
        norm = *std::max_element(dist.begin(), dist.end());
    }
    norm = std::max(norm, 1.f);
    for (size_t i = 0; i < dist.size(); i++) out->px[i] = clamp8(255 * std::min(dist[i] / norm, 1.f));
    return out;
}

// Linear ramp: dir 0 top->bottom, 1 bottom->top, 2 left->right, 3 right->left.
ImagePtr ramp(const Image &m, int dir) {
    auto out = std::make_shared<Image>(m.w, m.h, ALPHA8);
    const int n = std::max((dir < 2 ? m.h : m.w) - 1, 1);
    for (int y = 0; y < m.h; y++)
        for (int x = 0; x < m.w; x++) {
            int i = dir < 2 ? y : x;
            if (dir & 1) i = n - i;
            out->px[(size_t)y * m.w + x] = clamp8(255.f * i / n);
        }
    return out;
}
}  // namespace

#define FILTER(cls, name) JNIEXPORT jobject JNICALL Java_us_quasatro_eagle_filters_##cls##_##name
#define SRC                                  \
    ImagePtr src = fromHandle<Image>(h);     \
    if (!src) return nullptr;

extern "C" {

JNIEXPORT jlong JNICALL Java_us_quasatro_eagle_filters_BasicFilter_init(JNIEnv *, jobject, jlong image) {
    return toHandle(imageOf(image));
}

JNIEXPORT void JNICALL Java_us_quasatro_eagle_filters_BasicFilter_release(JNIEnv *, jobject, jlong h) {
    releaseHandle<Image>(h);
}

FILTER(AdjustFilter, adjustAll)(JNIEnv *env, jobject, jlong h, jobject v) {
    SRC
    return newImage(env, adjust(*src, getF(env, v, "get_brightness"), getF(env, v, "get_warmth"),
            getF(env, v, "get_contrast"), getF(env, v, "get_hue"), getF(env, v, "get_saturation"),
            getF(env, v, "get_tint"), getF(env, v, "get_sepia"), getF(env, v, "get_exposure"),
            getF(env, v, "get_gamma"), getF(env, v, "get_highlights"), getF(env, v, "get_shadow"),
            getF(env, v, "get_sharpen")));
}

FILTER(Blur, blur)(JNIEnv *env, jobject, jlong h, jobject v) {
    SRC
    return newImage(env, blurred(*src, getI(env, v, "getRadius")));
}

FILTER(MaskBlur, maskBlur)(JNIEnv *env, jobject, jlong h, jlong mh, jobject v) {
    SRC
    ImagePtr mask = imageOf(mh), out = blurred(*src, getI(env, v, "getRadius"));
    if (mask && mask->w && mask->h) {
        const int ch = src->channels();
        for (int y = 0; y < src->h; y++)
            for (int x = 0; x < src->w; x++) {
                float k = maskAt(*mask, x, y, src->w, src->h);
                uint8_t *o = out->at(x, y);
                const uint8_t *s = src->at(x, y);
                for (int c = 0; c < ch; c++) o[c] = clamp8(s[c] + (o[c] - s[c]) * k);
            }
    }
    return newImage(env, out);
}

FILTER(Gray, gray)(JNIEnv *env, jobject, jlong h, jobject v) {
    SRC
    return newImage(env, grayMix(*src, nullptr, getF(env, v, "getMagnitude")));
}

FILTER(MaskGray, maskGray)(JNIEnv *env, jobject, jlong h, jlong mh, jobject v) {
    SRC
    ImagePtr mask = imageOf(mh);
    if (mask && !(mask->w && mask->h)) mask.reset();
    return newImage(env, grayMix(*src, mask.get(), mask ? getF(env, v, "getMagnitude") : 0));
}

FILTER(Smoother, getMask)(JNIEnv *env, jobject, jlong h, jobject v) {
    SRC
    ImagePtr out = copyImage(*src);
    int r = getI(env, v, "getRadius") / 10;
    if (r < 1) return newImage(env, out);
    Image a = src->format == ALPHA8 ? *src : *toAlpha8(*src);
    boxBlur(a, std::max(1, r / 2));
    const int ch = out->channels();
    for (size_t i = 0; i < a.px.size(); i++) {
        float t = a.px[i] / 255.f;
        out->px[i * ch + ch - 1] = clamp8(255 * t * t * (3 - 2 * t));
    }
    return newImage(env, out);
}

FILTER(ResizeFilter, resize)(JNIEnv *env, jobject, jlong h, jint maxSize) {
    SRC
    int big = std::max(src->w, src->h);
    if (maxSize <= 0 || big <= maxSize) return newImage(env, copyImage(*src));
    double s = (double)maxSize / big;
    return newImage(env, resizeImage(*src, std::max(1, (int)std::lround(src->w * s)), std::max(1, (int)std::lround(src->h * s))));
}

#define DT(name, axis, norm) \
    FILTER(DistanceTransform, name)(JNIEnv *env, jclass, jlong h, jboolean add) { SRC return newImage(env, distance(*src, add, axis, norm)); }
DT(distanceTransform, 0, false)
DT(verticalDistanceTransform, 1, false)
DT(horizontalDistanceTransform, 2, false)
DT(normalizedDistanceTransform, 0, true)
DT(normalizedVerticalDistanceTransform, 1, true)
DT(normalizedHorizontalDistanceTransform, 2, true)
#define RAMP(name, dir) \
    FILTER(DistanceTransform, name)(JNIEnv *env, jclass, jlong h) { SRC return newImage(env, ramp(*src, dir)); }
RAMP(upDownDistanceTransform, 0)
RAMP(downUpDistanceTransform, 1)
RAMP(lefRightDistanceTransform, 2)
RAMP(rightLeftDistanceTransform, 3)

}  // extern "C"
