// JNI for us.quasatro.canvas.History, CombinedState and the undo state classes.
#include "states.h"

#include <algorithm>
#include <tuple>

namespace q {
namespace {

template <class... T> std::tuple<T...> val(std::tuple<T &...> t) { return t; }

// State swapping the layer fields that ref() ties together.
template <class F> StatePtr layerState(const LayerPtr &l, F ref) {
    if (!l) return nullptr;
    ModelLock lk(Canvas::mu);
    auto v = std::make_shared<decltype(val(ref(*l)))>(ref(*l));
    return std::make_shared<FnState>([l, v, ref] {
        auto cur = val(ref(*l));
        ref(*l) = *v;
        *v = cur;
    });
}

template <class F> jlong layerHandle(jlong h, F ref) { return toHandle<State>(layerState(layerOf(h), ref)); }

}  // namespace

StatePtr quadState(const LayerPtr &l) {
    return layerState(l, [](Layer &x) { return std::tie(x.quad); });
}

jobject newCombinedQuadState(JNIEnv *env, const CanvasPtr &c) {
    auto cs = std::make_shared<CombinedState>();
    if (c) {
        ModelLock lk(Canvas::mu);
        if (c->background) cs->list.push_back(quadState(c->background));
        for (auto &l : c->layers) cs->list.push_back(quadState(l));
    }
    return newWithHandle(env, "us/quasatro/canvas/CombinedState", toHandle<State>(cs));
}
}  // namespace q

using namespace q;

#define JFN(cls, ret, name) extern "C" JNIEXPORT ret JNICALL Java_us_quasatro_canvas_##cls##_##name
#define RELEASE(cls) JFN(cls, void, release)(JNIEnv *, jobject, jlong h) { releaseHandle<State>(h); }
#define LAYER_STATE(cls, ...) \
    JFN(cls, jlong, init)(JNIEnv *, jobject, jlong l) { return layerHandle(l, [](Layer &x) { return std::tie(__VA_ARGS__); }); } \
    RELEASE(cls)

LAYER_STATE(QuadState, x.quad)
LAYER_STATE(AlphaState, x.alpha)
LAYER_STATE(AlphaMaskState, x.alphaMask)
LAYER_STATE(BlendMaskState, x.blendMask, x.blend)
LAYER_STATE(ImageState, x.image, x.alphaMask, x.drawable.image)
LAYER_STATE(DrawableMaskState, x.drawable.mask)
LAYER_STATE(CutState, x.cut)
LAYER_STATE(ShadowState, x.shadow)

// Toggles the layer's membership of the canvas, re-inserting at the index it was removed from.
JFN(CanvasState, jlong, init)(JNIEnv *, jobject, jlong ch, jlong lh) {
    CanvasPtr c = canvasOf(ch);
    LayerPtr l = layerOf(lh);
    if (!c || !l) return 0;
    ModelLock lk(Canvas::mu);
    auto idx = std::make_shared<int>((int)(std::find(c->layers.begin(), c->layers.end(), l) - c->layers.begin()));
    return toHandle<State>(std::make_shared<FnState>([c, l, idx] {
        auto &v = c->layers;
        auto it = std::find(v.begin(), v.end(), l);
        if (it != v.end()) {
            int i = *idx = (int)(it - v.begin());
            v.erase(it);
            if (c->active > i || c->active >= (int)v.size()) c->active--;
        } else {
            int i = std::min(*idx, (int)v.size());
            v.insert(v.begin() + i, l);
            c->active = i;
        }
    }));
}
RELEASE(CanvasState)

JFN(CanvasLayerState, jlong, init)(JNIEnv *, jobject, jlong ch, jlong lh) {
    CanvasPtr c = canvasOf(ch);
    if (!c) return 0;
    auto stored = std::make_shared<LayerPtr>(layerOf(lh));
    return toHandle<State>(std::make_shared<FnState>([c, stored] { std::swap(c->background, *stored); }));
}
RELEASE(CanvasLayerState)

JFN(BackgroundMaskColorState, jlong, init)(JNIEnv *env, jobject, jlong ch, jobject color) {
    CanvasPtr c = canvasOf(ch);
    if (!c) return 0;
    struct Mask { bool has; float rgba[4]; };
    auto m = std::make_shared<Mask>();
    m->has = readColor(env, color, m->rgba);
    return toHandle<State>(std::make_shared<FnState>([c, m] {
        std::swap(c->hasBgMask, m->has);
        std::swap(c->bgMask, m->rgba);
    }));
}
RELEASE(BackgroundMaskColorState)

JFN(CombinedState, jlong, init)(JNIEnv *, jobject) { return toHandle<State>(std::make_shared<CombinedState>()); }
JFN(CombinedState, void, append)(JNIEnv *, jobject, jlong h, jlong sh) {
    auto cs = std::dynamic_pointer_cast<CombinedState>(fromHandle<State>(h));
    StatePtr s = fromHandle<State>(sh);
    if (cs && s) cs->list.push_back(s);
}
RELEASE(CombinedState)

JFN(History, jlong, init)(JNIEnv *, jobject) { return toHandle(std::make_shared<History>()); }
JFN(History, void, commit)(JNIEnv *, jobject, jlong h, jlong sh) {
    auto hs = fromHandle<History>(h);
    StatePtr s = fromHandle<State>(sh);
    if (!hs || !s) return;
    hs->list.resize(hs->cursor);
    hs->list.push_back(s);
    hs->cursor++;
}
JFN(History, void, undo)(JNIEnv *, jobject, jlong h) {
    auto hs = fromHandle<History>(h);
    if (hs && hs->cursor > 0) hs->list[--hs->cursor]->undo();
}
JFN(History, void, redo)(JNIEnv *, jobject, jlong h) {
    auto hs = fromHandle<History>(h);
    if (hs && hs->cursor < hs->list.size()) hs->list[hs->cursor++]->redo();
}
JFN(History, jboolean, isTop)(JNIEnv *, jobject, jlong h) {
    auto hs = fromHandle<History>(h);
    return !hs || hs->cursor == hs->list.size();
}
JFN(History, jboolean, isEmpty)(JNIEnv *, jobject, jlong h) {
    auto hs = fromHandle<History>(h);
    return !hs || hs->cursor == 0;
}
JFN(History, void, cleanup)(JNIEnv *, jobject, jlong h) {
    if (auto hs = fromHandle<History>(h)) { hs->list.clear(); hs->cursor = 0; }
}
JFN(History, void, release)(JNIEnv *, jobject, jlong h) { releaseHandle<History>(h); }
