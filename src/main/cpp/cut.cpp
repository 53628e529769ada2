// CutEngine (outline cut), InteractiveCutEngine (brush corrections with undo) and ImageExtractor natives.
#include "oculus.h"

#include <algorithm>
#include <cmath>

namespace q {

std::vector<uint8_t> alphaAt(const Image &m, int w, int h) {
    std::vector<uint8_t> a((size_t)w * h, 0);
    if (m.w <= 0 || m.h <= 0) return a;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) a[(size_t)y * w + x] = m.alpha((int)((int64_t)x * m.w / w), (int)((int64_t)y * m.h / h));
    return a;
}

void TileMeans::build(const Image &src, const std::vector<uint8_t> &lab, int tileSize, int minN) {
    T = tileSize; tw = (src.w + T - 1) / T; th = (src.h + T - 1) / T;
    int pw = tw + 1;
    std::vector<double> P((size_t)pw * (th + 1) * 8, 0);
    float c[3];
    for (int y = 0; y < src.h; y++)
        for (int x = 0; x < src.w; x++) {
            size_t i = (size_t)y * src.w + x;
            if (lab[i] != 1 && lab[i] != 2) continue;
            rgbOf(src, i, c);
            double *p = &P[((size_t)(y / T + 1) * pw + x / T + 1) * 8 + (lab[i] - 1) * 4];
            p[0] += c[0]; p[1] += c[1]; p[2] += c[2]; p[3] += 1;
        }
    for (int y = 1; y <= th; y++)
        for (int x = 1; x <= tw; x++)
            for (int k = 0; k < 8; k++)
                P[((size_t)y * pw + x) * 8 + k] += P[((size_t)(y - 1) * pw + x) * 8 + k] + P[((size_t)y * pw + x - 1) * 8 + k]
                                                   - P[((size_t)(y - 1) * pw + x - 1) * 8 + k];
    m.assign((size_t)tw * th * 6, 0);
    has.assign((size_t)tw * th, 0);
    for (int ty = 0; ty < th; ty++)
        for (int tx = 0; tx < tw; tx++) {
            double s[8];
            for (int r = 1;; r *= 2) {
                int x0 = std::max(0, tx - r), x1 = std::min(tw, tx + r + 1), y0 = std::max(0, ty - r), y1 = std::min(th, ty + r + 1);
                for (int k = 0; k < 8; k++)
                    s[k] = P[((size_t)y1 * pw + x1) * 8 + k] - P[((size_t)y0 * pw + x1) * 8 + k] - P[((size_t)y1 * pw + x0) * 8 + k]
                           + P[((size_t)y0 * pw + x0) * 8 + k];
                if ((s[3] >= minN && s[7] >= minN) || (x0 == 0 && y0 == 0 && x1 == tw && y1 == th)) break;
            }
            size_t t = (size_t)ty * tw + tx;
            for (int k = 0; k < 2; k++)
                if (s[k * 4 + 3] > 0) {
                    has[t] |= 1 << k;
                    for (int j = 0; j < 3; j++) m[t * 6 + k * 3 + j] = (float)(s[k * 4 + j] / s[k * 4 + 3]);
                }
        }
}

// Squared colour distance of pixel i to class 1 and class 2 means; returns true when nearer class 1.
static bool nearerFirst(const Image &src, const TileMeans &tm, size_t i, int x, int y, bool dflt) {
    size_t t = tm.tile(x, y);
    if (tm.has[t] != 3) return tm.has[t] == 1 ? true : tm.has[t] == 2 ? false : dflt;
    float c[3], d1 = 0, d2 = 0;
    rgbOf(src, i, c);
    for (int k = 0; k < 3; k++) {
        float a = c[k] - tm.m[t * 6 + k], b = c[k] - tm.m[t * 6 + 3 + k];
        d1 += a * a; d2 += b * b;
    }
    return d1 <= d2;
}

// Marks with `to` every pixel of value `from` 4-connected to the seeds (seeds must hold `from`).
static void flood(std::vector<uint8_t> &v, int w, int h, std::vector<int> stk, uint8_t from, uint8_t to) {
    for (int i : stk) v[i] = to;
    while (!stk.empty()) {
        int i = stk.back(), x = i % w, y = i / w;
        stk.pop_back();
        int nb[4] = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
        for (int j : nb)
            if (j >= 0 && v[j] == from) { v[j] = to; stk.push_back(j); }
    }
}

static std::vector<int> borderOf(const std::vector<uint8_t> &v, int w, int h, uint8_t val) {
    std::vector<int> s;
    for (int x = 0; x < w; x++) {
        if (v[x] == val) s.push_back(x);
        if (h > 1 && v[(size_t)(h - 1) * w + x] == val) s.push_back((h - 1) * w + x);
    }
    for (int y = 1; y < h - 1; y++) {
        if (v[(size_t)y * w] == val) s.push_back(y * w);
        if (w > 1 && v[(size_t)y * w + w - 1] == val) s.push_back(y * w + w - 1);
    }
    return s;
}

static void runCut(CutEngine &e, const Image &strokes) {
    e.cancel = false;
    e.progress = 0;
    const Image &s = *e.src;
    int w = s.w, h = s.h;
    size_t n = (size_t)w * h;
    std::vector<uint8_t> st = alphaAt(strokes, w, h), lab(n, 1);   // 0 stroke band, 1 inside, 2 outside
    for (size_t i = 0; i < n; i++)
        if (st[i] > 127) lab[i] = 0;
    flood(lab, w, h, borderOf(lab, w, h, 1), 1, 2);
    e.progress = 20;
    if (e.cancel) return;
    std::vector<int> inside;
    for (size_t i = 0; i < n; i++)
        if (lab[i] == 1) inside.push_back((int)i);
    bool closed = !inside.empty();
    std::vector<uint8_t> fg(n);
    if (!closed) {
        for (size_t i = 0; i < n; i++) fg[i] = lab[i] == 0;
    } else {
        TileMeans tm;
        tm.build(s, lab, 32, 16);
        e.progress = 40;
        for (int y = 0; y < h; y++) {
            if (e.cancel) return;
            for (int x = 0; x < w; x++) {
                size_t i = (size_t)y * w + x;
                fg[i] = lab[i] ? lab[i] == 1 : nearerFirst(s, tm, i, x, y, true);
            }
            e.progress = 40 + 40 * y / h;
        }
        std::vector<uint8_t> g = fg;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                size_t i = (size_t)y * w + x;
                if (lab[i]) continue;
                int c = 0, t = 0;
                for (int yy = std::max(0, y - 1); yy <= std::min(h - 1, y + 1); yy++)
                    for (int xx = std::max(0, x - 1); xx <= std::min(w - 1, x + 1); xx++, t++) c += g[(size_t)yy * w + xx];
                fg[i] = 2 * c > t;
            }
        flood(fg, w, h, inside, 1, 2);   // keep only what touches the enclosed area
        for (size_t i = 0; i < n; i++) fg[i] = fg[i] == 2;
        flood(fg, w, h, borderOf(fg, w, h, 0), 0, 2);   // fill enclosed holes
        for (size_t i = 0; i < n; i++) fg[i] = fg[i] != 2;
    }
    e.progress = 90;
    auto out = std::make_shared<Image>(w, h, ALPHA8);
    for (size_t i = 0; i < n; i++) out->px[i] = fg[i] ? 255 : 0;
    if (e.cancel) return;
    e.setMask(out);
    e.closed = closed;
    e.progress = 100;
}

static float segDist(const CutLine &l, float x, float y) {
    float dx = l.x1 - l.x0, dy = l.y1 - l.y0, dd = dx * dx + dy * dy;
    float t = dd > 0 ? std::clamp(((x - l.x0) * dx + (y - l.y0) * dy) / dd, 0.f, 1.f) : 0.f;
    return std::hypot(x - l.x0 - t * dx, y - l.y0 - t * dy);
}

// Applies queued brush lines: the brush core takes the painted class, the rest of the brush takes
// it only where the colour is nearer the core than the other class just outside the brush.
static void runCorrection(InteractiveCutEngine &e, bool bgd) {
    std::vector<CutLine> lines;
    ImagePtr base;
    {
        std::lock_guard<std::mutex> l(e.mu);
        lines.swap(e.lines);
        base = e.steps[e.pos];
    }
    if (lines.empty() || !base) return;
    const Image &s = *e.src;
    int w = base->w, h = base->h;
    size_t n = (size_t)w * h;
    std::vector<uint8_t> zone(n, 0);   // 1 ring, 2 brush, 3 core
    for (const CutLine &l : lines) {
        int x0 = std::max(0, (int)std::floor(std::min(l.x0, l.x1) - 2 * l.r)), x1 = std::min(w - 1, (int)std::ceil(std::max(l.x0, l.x1) + 2 * l.r));
        int y0 = std::max(0, (int)std::floor(std::min(l.y0, l.y1) - 2 * l.r)), y1 = std::min(h - 1, (int)std::ceil(std::max(l.y0, l.y1) + 2 * l.r));
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++) {
                float d = segDist(l, x + 0.5f, y + 0.5f);
                uint8_t z = d <= l.r / 3 ? 3 : d <= l.r ? 2 : d <= 2 * l.r ? 1 : 0;
                uint8_t &v = zone[(size_t)y * w + x];
                v = std::max(v, z);
            }
    }
    uint8_t pv = bgd ? 0 : 255;
    std::vector<uint8_t> lab(n, 0);
    for (size_t i = 0; i < n; i++)
        lab[i] = zone[i] == 3 ? 1 : zone[i] == 1 && (base->px[i] > 127) == bgd ? 2 : 0;
    TileMeans tm;
    bool colour = s.w == w && s.h == h;
    if (colour) tm.build(s, lab, 16, 8);
    auto out = std::make_shared<Image>(*base);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            size_t i = (size_t)y * w + x;
            if (zone[i] == 3 || (zone[i] == 2 && (!colour || nearerFirst(s, tm, i, x, y, true)))) out->px[i] = pv;
        }
    std::lock_guard<std::mutex> l(e.mu);
    e.steps.resize(e.pos + 1);
    e.steps.push_back(out);
    e.pos++;
}

// Outer boundary of component id (8-connected) from its first pixel in raster order, corners kept.
static std::vector<std::pair<float, float>> trace(const std::vector<int> &comp, int w, int h, int id, int start) {
    static const int DX[8] = {1, 1, 0, -1, -1, -1, 0, 1}, DY[8] = {0, 1, 1, 1, 0, -1, -1, -1};
    std::vector<std::pair<float, float>> pts;
    int x = start % w, y = start / w, d = 0, first = -1;
    pts.push_back({x + 0.5f, y + 0.5f});
    for (size_t steps = 0; steps < comp.size() * 4; steps++) {
        int nd = -1;
        for (int k = 0, sd = (d % 2 == 0) ? (d + 7) % 8 : (d + 6) % 8; k < 8; k++) {
            int dd = (sd + k) % 8, nx = x + DX[dd], ny = y + DY[dd];
            if (nx >= 0 && ny >= 0 && nx < w && ny < h && comp[(size_t)ny * w + nx] == id) { nd = dd; break; }
        }
        if (nd < 0 || (x + y * w == start && nd == first)) break;
        if (first < 0) first = nd;
        else if (nd != d) pts.push_back({x + 0.5f, y + 0.5f});
        x += DX[nd]; y += DY[nd]; d = nd;
    }
    return pts;
}

static void extract(Extractor &e) {
    std::lock_guard<std::mutex> l(e.mu);
    e.pieces.clear();
    if (!e.src || !e.mask) return;
    const Image &s = *e.src;
    int w = s.w, h = s.h;
    size_t n = (size_t)w * h;
    std::vector<uint8_t> m = alphaAt(*e.mask, w, h);
    std::vector<int> comp(n, -1), stk;
    struct Info { int x0, y0, x1, y1, start; size_t count; };
    std::vector<Info> info;
    for (size_t i0 = 0; i0 < n; i0++) {
        if (m[i0] <= 127 || comp[i0] >= 0) continue;
        int id = (int)info.size();
        Info c{w, h, -1, -1, (int)i0, 0};
        comp[i0] = id;
        stk.assign(1, (int)i0);
        while (!stk.empty()) {
            int i = stk.back(), x = i % w, y = i / w;
            stk.pop_back();
            c.count++;
            c.x0 = std::min(c.x0, x); c.x1 = std::max(c.x1, x); c.y0 = std::min(c.y0, y); c.y1 = std::max(c.y1, y);
            for (int yy = std::max(0, y - 1); yy <= std::min(h - 1, y + 1); yy++)
                for (int xx = std::max(0, x - 1); xx <= std::min(w - 1, x + 1); xx++) {
                    size_t j = (size_t)yy * w + xx;
                    if (m[j] > 127 && comp[j] < 0) { comp[j] = id; stk.push_back((int)j); }
                }
        }
        info.push_back(c);
    }
    std::vector<int> order(info.size());
    for (size_t i = 0; i < order.size(); i++) order[i] = (int)i;
    std::sort(order.begin(), order.end(), [&](int a, int b) { return info[a].count > info[b].count; });
    float c[3];
    for (size_t k = 0; k < order.size(); k++) {
        const Info &ci = info[order[k]];
        if (k > 0 && ci.count * 1000 < n) break;
        CutPiece p;
        p.x = ci.x0; p.y = ci.y0;
        int cw = ci.x1 - ci.x0 + 1, ch = ci.y1 - ci.y0 + 1;
        p.image = std::make_shared<Image>(cw, ch, RGBA8);
        for (int y = 0; y < ch; y++)
            for (int x = 0; x < cw; x++) {
                size_t i = (size_t)(y + ci.y0) * w + x + ci.x0;
                uint8_t *o = p.image->at(x, y);
                rgbOf(s, i, c);
                o[0] = (uint8_t)c[0]; o[1] = (uint8_t)c[1]; o[2] = (uint8_t)c[2];
                o[3] = comp[i] == order[k] ? m[i] : 0;
            }
        p.contour = trace(comp, w, h, order[k], ci.start);
        e.pieces.push_back(std::move(p));
    }
}

}  // namespace q

using namespace q;

#define CUT(n) Java_us_quasatro_oculus_CutEngine_##n
#define ICE(n) Java_us_quasatro_oculus_InteractiveCutEngine_##n
#define EXT(n) Java_us_quasatro_oculus_ImageExtractor_##n

static jlong newCut(const ImagePtr &src, bool withMask) {
    if (!src) return 0;
    auto e = std::make_shared<CutEngine>();
    e->src = src;
    if (withMask) {
        e->mask = toAlpha8(*src);
        e->closed = std::any_of(e->mask->px.begin(), e->mask->px.end(), [](uint8_t v) { return v > 127; });
        e->progress = 100;
    }
    return toHandle(e);
}

extern "C" {

JNIEXPORT jlong JNICALL CUT(init)(JNIEnv *, jobject, jlong img) { return newCut(imageOf(img), false); }
JNIEXPORT jlong JNICALL CUT(initWithMask)(JNIEnv *, jobject, jlong img) { return newCut(imageOf(img), true); }

JNIEXPORT jlong JNICALL CUT(duplicate)(JNIEnv *, jobject, jlong h) {
    auto s = fromHandle<CutEngine>(h);
    if (!s) return 0;
    auto e = std::make_shared<CutEngine>();
    e->src = s->src;
    e->mask = s->getMask();
    e->progress = s->progress.load();
    e->closed = s->closed.load();
    return toHandle(e);
}

JNIEXPORT jboolean JNICALL CUT(contourClosed)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<CutEngine>(h);
    return e && e->closed;
}

JNIEXPORT void JNICALL CUT(process)(JNIEnv *, jobject, jlong h, jlong mask) {
    auto e = fromHandle<CutEngine>(h);
    auto m = imageOf(mask);
    if (e && m) runCut(*e, *m);
}

JNIEXPORT jint JNICALL CUT(progress)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<CutEngine>(h);
    return e ? e->progress.load() : 0;
}

JNIEXPORT void JNICALL CUT(resetProgress)(JNIEnv *, jobject, jlong h) {
    if (auto e = fromHandle<CutEngine>(h)) e->progress = 0;
}

JNIEXPORT void JNICALL CUT(tryCancelProcessing)(JNIEnv *, jobject, jlong h) {
    if (auto e = fromHandle<CutEngine>(h)) e->cancel = true;
}

JNIEXPORT void JNICALL CUT(release)(JNIEnv *, jobject, jlong h) { releaseHandle<CutEngine>(h); }

JNIEXPORT jlong JNICALL ICE(initWithEngine)(JNIEnv *, jobject, jlong cut) {
    auto c = fromHandle<CutEngine>(cut);
    if (!c) return 0;
    auto e = std::make_shared<InteractiveCutEngine>();
    e->cut = c;
    e->src = c->src;
    ImagePtr m = c->getMask();
    e->steps.push_back(m ? m : std::make_shared<Image>(c->src->w, c->src->h, ALPHA8));
    return toHandle(e);
}

JNIEXPORT void JNICALL ICE(addLine)(JNIEnv *env, jobject, jlong h, jobject a, jobject b, jint width, jint height) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    if (!e || !a || !b) return;
    CutLine l;
    readPointF(env, a, l.x0, l.y0);
    readPointF(env, b, l.x1, l.y1);
    l.r = std::max(0.5f, (width > 0 ? width : height) / 2.f);
    std::lock_guard<std::mutex> g(e->mu);
    e->lines.push_back(l);
}

JNIEXPORT void JNICALL ICE(processCurrent)(JNIEnv *, jobject, jlong h, jboolean bgd) {
    if (auto e = fromHandle<InteractiveCutEngine>(h)) runCorrection(*e, bgd);
}

JNIEXPORT void JNICALL ICE(commit)(JNIEnv *, jobject, jlong h) {
    if (auto e = fromHandle<InteractiveCutEngine>(h)) e->cut->setMask(e->current());
}

JNIEXPORT jobject JNICALL ICE(getMask)(JNIEnv *env, jobject, jlong h) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    return e ? newImage(env, e->current()) : nullptr;
}

JNIEXPORT jboolean JNICALL ICE(hasChanges)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    if (!e) return false;
    std::lock_guard<std::mutex> l(e->mu);
    return e->steps[e->pos] != e->steps[0];
}

JNIEXPORT jboolean JNICALL ICE(isEmpty)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    if (!e) return true;
    std::lock_guard<std::mutex> l(e->mu);
    return e->pos == 0;
}

JNIEXPORT jboolean JNICALL ICE(isTop)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    if (!e) return true;
    std::lock_guard<std::mutex> l(e->mu);
    return e->pos + 1 == e->steps.size();
}

JNIEXPORT void JNICALL ICE(undo)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    if (!e) return;
    std::lock_guard<std::mutex> l(e->mu);
    if (e->pos > 0) e->pos--;
}

JNIEXPORT void JNICALL ICE(redo)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    if (!e) return;
    std::lock_guard<std::mutex> l(e->mu);
    if (e->pos + 1 < e->steps.size()) e->pos++;
}

JNIEXPORT void JNICALL ICE(reset)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<InteractiveCutEngine>(h);
    if (!e) return;
    std::lock_guard<std::mutex> l(e->mu);
    e->steps.resize(1);
    e->pos = 0;
    e->lines.clear();
}

JNIEXPORT void JNICALL ICE(release)(JNIEnv *, jobject, jlong h) { releaseHandle<InteractiveCutEngine>(h); }

JNIEXPORT jlong JNICALL EXT(initWithImageAndMask)(JNIEnv *, jobject, jlong src, jlong engine) {
    auto s = imageOf(src);
    if (!s) return 0;
    auto e = std::make_shared<Extractor>();
    e->src = s;
    if (auto ie = fromHandle<InteractiveCutEngine>(engine)) e->mask = ie->current();
    return toHandle(e);
}

JNIEXPORT void JNICALL EXT(setMask)(JNIEnv *, jobject, jlong h, jlong mask) {
    auto e = fromHandle<Extractor>(h);
    if (!e) return;
    std::lock_guard<std::mutex> l(e->mu);
    e->mask = imageOf(mask);
}

JNIEXPORT void JNICALL EXT(updateMask)(JNIEnv *, jobject, jlong h, jlong engine) {
    auto e = fromHandle<Extractor>(h);
    auto ie = fromHandle<InteractiveCutEngine>(engine);
    if (!e || !ie) return;
    std::lock_guard<std::mutex> l(e->mu);
    e->mask = ie->current();
}

JNIEXPORT void JNICALL EXT(extractImages)(JNIEnv *, jobject, jlong h) {
    if (auto e = fromHandle<Extractor>(h)) extract(*e);
}

JNIEXPORT jint JNICALL EXT(getImageCount)(JNIEnv *, jobject, jlong h) {
    auto e = fromHandle<Extractor>(h);
    if (!e) return 0;
    std::lock_guard<std::mutex> l(e->mu);
    return (jint)e->pieces.size();
}

JNIEXPORT jobject JNICALL EXT(getImage)(JNIEnv *env, jobject, jlong h, jint i) {
    auto e = fromHandle<Extractor>(h);
    if (!e) return nullptr;
    std::lock_guard<std::mutex> l(e->mu);
    return i >= 0 && i < (jint)e->pieces.size() ? newImage(env, e->pieces[i].image) : nullptr;
}

JNIEXPORT void JNICALL EXT(release)(JNIEnv *, jobject, jlong h) { releaseHandle<Extractor>(h); }

}  // extern "C"
