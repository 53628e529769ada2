// CPU compositor (13 blend modes, masks, tints, shadows) and the data calls of us.quasatro.canvas.Renderer.
#include "canvas.h"

#include <algorithm>
#include <cmath>

namespace q {
namespace {

// Target pixel (x, y) sits at screen point quadMap(q, (x + .5) / w, (y + .5) / h).
struct Space { QuadPts q; int w, h; };
// Premultiplied RGBA floats.
struct Buf {
    int w, h;
    std::vector<float> p;
    Buf(int w_, int h_) : w(w_), h(h_), p((size_t)w_ * h_ * 4, 0.f) {}
};

// Calls fn(x, y, u, v) for target pixels whose screen point lies in quad q (u, v in [-pad, 1 + pad]).
template <class F> void forCovered(const Space &sp, const QuadPts &q, float padU, float padV, F fn) {
    int x0 = 0, y0 = 0, x1 = sp.w, y1 = sp.h;
    float mnx = 1e30f, mny = 1e30f, mxx = -1e30f, mxy = -1e30f;
    bool ok = true;
    for (int i = 0; i < 4 && ok; i++) {
        float cu = (i >= 2 ? 1 + padU : -padU), cv = (i == 1 || i == 2 ? 1 + padV : -padV), u, v;
        quadInverse(sp.q, quadMap(q, cu, cv), u, v);
        ok = !(u == -1 && v == -1);
        mnx = std::min(mnx, u * sp.w); mxx = std::max(mxx, u * sp.w);
        mny = std::min(mny, v * sp.h); mxy = std::max(mxy, v * sp.h);
    }
    if (ok) {
        x0 = std::max(0, (int)std::floor(mnx) - 2); x1 = std::min(sp.w, (int)std::ceil(mxx) + 2);
        y0 = std::max(0, (int)std::floor(mny) - 2); y1 = std::min(sp.h, (int)std::ceil(mxy) + 2);
    }
    for (int y = y0; y < y1; y++)
        for (int x = x0; x < x1; x++) {
            float u, v;
            quadInverse(q, quadMap(sp.q, (x + 0.5f) / sp.w, (y + 0.5f) / sp.h), u, v);
            if (u >= -padU && u <= 1 + padU && v >= -padV && v <= 1 + padV && !(u == -1 && v == -1)) fn(x, y, u, v);
        }
}

uint8_t maskAt(const Image &m, int x, int y, int w, int h) {
    return m.alpha(std::min(x * m.w / w, m.w - 1), std::min(y * m.h / h, m.h - 1));
}

// Bilinear, premultiplied sample of the layer image with its alpha mask; out = r, g, b, a in 0..1.
void sampleLayer(const Layer &l, float u, float v, float out[4]) {
    const Image &im = *l.image;
    float fx = std::min(std::max(u * im.w - 0.5f, 0.f), im.w - 1.f), fy = std::min(std::max(v * im.h - 0.5f, 0.f), im.h - 1.f);
    int ix = (int)fx, iy = (int)fy;
    float tx = fx - ix, ty = fy - iy;
    out[0] = out[1] = out[2] = out[3] = 0;
    for (int k = 0; k < 4; k++) {
        int px = std::min(ix + (k & 1), im.w - 1), py = std::min(iy + (k >> 1), im.h - 1);
        float wt = ((k & 1) ? tx : 1 - tx) * ((k >> 1) ? ty : 1 - ty);
        if (wt <= 0) continue;
        const uint8_t *p = im.at(px, py);
        float a = (l.alphaMask ? maskAt(*l.alphaMask, px, py, im.w, im.h) : im.alpha(px, py)) / 255.f * wt;
        if (im.format != ALPHA8)
            for (int c = 0; c < 3; c++) out[c] += p[c] / 255.f * a;
        out[3] += a;
    }
}

float blendCh(int m, float b, float s) {
    auto screen = [](float x, float y) { return x + y - x * y; };
    auto hard = [&](float cb, float cs) { return cs <= 0.5f ? cb * 2 * cs : screen(cb, 2 * cs - 1); };
    switch (m) {
    case 1: return std::min(b, s);
    case 2: return std::max(0.f, b + s - 1);
    case 3: return b * s;
    case 4: return b >= 1 ? 1 : s <= 0 ? 0 : 1 - std::min(1.f, (1 - b) / s);
    case 5: return std::max(b, s);
    case 6: return std::min(1.f, b + s);
    case 7: return screen(b, s);
    case 8: return b <= 0 ? 0 : s >= 1 ? 1 : std::min(1.f, b / (1 - s));
    case 9: return hard(s, b);
    case 10: {
        if (s <= 0.5f) return b - (1 - 2 * s) * b * (1 - b);
        float d = b <= 0.25f ? ((16 * b - 12) * b + 4) * b : std::sqrt(b);
        return b + (2 * s - 1) * (d - b);
    }
    case 11: return hard(b, s);
    case 12: return std::fabs(b - s);
    default: return s;
    }
}

// Source-over with a separable blend mode; c is unpremultiplied colour, a its alpha.
void put(Buf &d, int x, int y, const float c[3], float a, int mode) {
    if (a <= 0) return;
    float *p = &d.p[((size_t)y * d.w + x) * 4];
    float ab = p[3];
    for (int i = 0; i < 3; i++) {
        float cb = ab > 0 ? p[i] / ab : 0;
        float cs = mode ? (1 - ab) * c[i] + ab * blendCh(mode, cb, c[i]) : c[i];
        p[i] = a * cs + (1 - a) * p[i];
    }
    p[3] = a + ab * (1 - a);
}

void boxBlur(std::vector<float> &v, int w, int h, int r) {
    std::vector<float> t(v.size());
    for (int pass = 0; pass < 6; pass++) {
        bool hor = pass % 2 == 0;
        int n = hor ? w : h, m = hor ? h : w;
        for (int j = 0; j < m; j++) {
            auto at = [&](int i) -> float & { return hor ? v[(size_t)j * w + i] : v[(size_t)i * w + j]; };
            auto out = [&](int i) -> float & { return hor ? t[(size_t)j * w + i] : t[(size_t)i * w + j]; };
            float s = 0;
            for (int i = -r; i <= r; i++) s += (i >= 0 && i < n) ? at(i) : 0;
            for (int i = 0; i < n; i++) {
                out(i) = s / (2 * r + 1);
                int a = i + r + 1, b = i - r;
                s += (a < n ? at(a) : 0) - (b >= 0 ? at(b) : 0);
            }
        }
        v.swap(t);
    }
}

void drawShadow(Buf &d, const Space &sp, const Layer &l) {
    ImagePtr a = l.alphaMask ? l.alphaMask : toAlpha8(*l.image);
    double f = std::min(1.0, 256.0 / std::max(a->w, a->h));
    ImagePtr s = resizeImage(*a, std::max(1, (int)std::lround(a->w * f)), std::max(1, (int)std::lround(a->h * f)));
    float rad = std::max(0.f, l.shadow.blur) * 0.2f * std::max(s->w, s->h);
    int rb = std::max(0, (int)std::lround(rad / 2)), pad = 3 * rb + 1;
    int w = s->w + 2 * pad, h = s->h + 2 * pad;
    std::vector<float> m((size_t)w * h, 0.f);
    for (int y = 0; y < s->h; y++)
        for (int x = 0; x < s->w; x++) m[(size_t)(y + pad) * w + x + pad] = *s->at(x, y) / 255.f;
    if (rb > 0) boxBlur(m, w, h, rb);
    float k = std::min(std::max(l.shadow.alpha, 0.f), 1.f) * l.alpha, black[3] = {0, 0, 0};
    forCovered(sp, l.shadow.quad, (float)pad / s->w, (float)pad / s->h, [&](int x, int y, float u, float v) {
        int px = std::min(std::max((int)(u * s->w) + pad, 0), w - 1), py = std::min(std::max((int)(v * s->h) + pad, 0), h - 1);
        put(d, x, y, black, m[(size_t)py * w + px] * k, 0);
    });
}

void drawLayer(Buf &d, const Space &sp, const Layer &l, bool shadow) {
    if (!l.image || l.image->w <= 0 || l.image->h <= 0) return;
    if (shadow && l.shadow.on) drawShadow(d, sp, l);
    const Image *bm = l.blendMask.get();
    forCovered(sp, l.quad, 0, 0, [&](int x, int y, float u, float v) {
        float s[4];
        sampleLayer(l, u, v, s);
        if (s[3] <= 0) return;
        float c[3] = {s[0] / s[3], s[1] / s[3], s[2] / s[3]};
        if (l.hasOverlay)
            for (int i = 0; i < 3; i++) c[i] += (l.overlay[i] - c[i]) * l.overlay[3];
        float a = s[3] * l.alpha;
        if (bm && bm->w > 0) a *= bm->alpha(std::min((int)(u * bm->w), bm->w - 1), std::min((int)(v * bm->h), bm->h - 1)) / 255.f;
        put(d, x, y, c, a, l.blend);
    });
}

ImagePtr toImage(const Buf &b) {
    auto img = std::make_shared<Image>(b.w, b.h, RGBA8);
    for (size_t i = 0, n = (size_t)b.w * b.h; i < n; i++) {
        const float *p = &b.p[i * 4];
        uint8_t *o = &img->px[i * 4];
        for (int c = 0; c < 3; c++) o[c] = p[3] > 0 ? (uint8_t)std::lround(std::min(p[c] / p[3], 1.f) * 255) : 0;
        o[3] = (uint8_t)std::lround(std::min(p[3], 1.f) * 255);
    }
    return img;
}

CanvasPtr snapshot(jlong h) {
    CanvasPtr c = canvasOf(h);
    return c ? cloneCanvas(*c) : nullptr;
}
}  // namespace

ImagePtr compositeCanvas(const Canvas &c) {
    LayerPtr bg = c.background;
    if (!bg || !bg->image) return nullptr;
    Space sp{bg->quad, bg->image->w, bg->image->h};
    Buf b(sp.w, sp.h);
    drawLayer(b, sp, *bg, false);
    if (c.hasBgMask)
        for (size_t i = 0; i < b.p.size(); i += 4)
            for (int k = 0; k < 3; k++) b.p[i + k] += (c.bgMask[k] * b.p[i + 3] - b.p[i + k]) * c.bgMask[3];
    for (auto &l : c.layers)
        if (l) drawLayer(b, sp, *l, true);
    return toImage(b);
}
}  // namespace q

using namespace q;

#define JF(ret, name) extern "C" JNIEXPORT ret JNICALL Java_us_quasatro_canvas_Renderer_##name

JF(jobject, exportImage)(JNIEnv *env, jclass, jlong h) {
    CanvasPtr c = snapshot(h);
    return c ? newImage(env, compositeCanvas(*c)) : nullptr;
}

JF(jobject, exportBitmap)(JNIEnv *env, jclass, jlong h) {
    CanvasPtr c = snapshot(h);
    ImagePtr img = c ? compositeCanvas(*c) : nullptr;
    return img ? imageToBitmap(env, *img) : nullptr;
}

JF(jobject, exportMask)(JNIEnv *env, jclass, jlong h) {
    CanvasPtr c = snapshot(h);
    if (!c || !c->background || !c->background->image) return nullptr;
    Space sp{c->background->quad, c->background->image->w, c->background->image->h};
    std::vector<float> keep((size_t)sp.w * sp.h, 1.f);
    for (auto &l : c->layers) {
        if (!l || l->type == 1 || !l->image || l->image->w <= 0 || l->image->h <= 0) continue;
        forCovered(sp, l->quad, 0, 0, [&](int x, int y, float u, float v) {
            float s[4];
            sampleLayer(*l, u, v, s);
            keep[(size_t)y * sp.w + x] *= 1 - std::min(s[3], 1.f);
        });
    }
    auto m = std::make_shared<Image>(sp.w, sp.h, ALPHA8);
    for (size_t i = 0; i < keep.size(); i++) m->px[i] = (uint8_t)std::lround((1 - keep[i]) * 255);
    return newImage(env, m);
}

JF(jint, layerAtPoint)(JNIEnv *env, jclass, jlong h, jobject pt) {
    CanvasPtr c = canvasOf(h);
    if (!c) return -1;
    float x, y, u, v, s[4];
    readPointF(env, pt, x, y);
    ModelLock g(Canvas::mu);
    for (int i = (int)c->layers.size() - 1; i >= 0; i--) {
        const LayerPtr &l = c->layers[i];
        if (!l || !l->image || l->image->w <= 0 || !quadInverse(l->quad, {x, y}, u, v)) continue;
        sampleLayer(*l, u, v, s);
        if (s[3] > 0) return i;
    }
    return -1;
}

JF(jint, mergeLayers)(JNIEnv *, jclass, jlong h, jint i1, jint i2) {
    CanvasPtr c = canvasOf(h);
    if (!c) return -1;
    ModelLock g(Canvas::mu);
    int n = (int)c->layers.size(), lo = std::min(i1, i2), hi = std::max(i1, i2);
    if (lo < 0 || hi >= n || lo == hi || !c->layers[lo] || !c->layers[hi]) return i2;
    LayerPtr a = c->layers[lo], b = c->layers[hi];
    float l = 1e30f, t = 1e30f, r = -1e30f, bt = -1e30f, s = 1e30f;
    for (auto &ly : {a, b}) {
        float l0, t0, r0, b0;
        quadBounds(ly->quad, l0, t0, r0, b0);
        l = std::min(l, l0); t = std::min(t, t0); r = std::max(r, r0); bt = std::max(bt, b0);
        if (ly->image && ly->image->w > 0)
            s = std::min(s, std::hypot(ly->quad[3].x - ly->quad[0].x, ly->quad[3].y - ly->quad[0].y) / ly->image->w);
    }
    if (!(s > 0) || s > 1e29f) s = 1;
    int w = std::max(1, (int)std::ceil((r - l) / s)), hh = std::max(1, (int)std::ceil((bt - t) / s));
    Space sp{rectQuad(l, t, l + w * s, t + hh * s), w, hh};
    Buf buf(w, hh);
    drawLayer(buf, sp, *a, false);
    drawLayer(buf, sp, *b, false);
    auto m = std::make_shared<Layer>();
    m->image = toImage(buf);
    m->quad = m->shadow.quad = sp.q;
    c->layers.erase(c->layers.begin() + hi);
    c->layers.erase(c->layers.begin() + lo);
    c->layers.insert(c->layers.begin() + lo, m);
    c->active = lo;
    return lo;
}
