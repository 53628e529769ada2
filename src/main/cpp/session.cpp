// JNI for us.quasatro.canvas.Session and Serializer: a session is a flat folder <root>/<id>/ holding
// structure.json, one opaque PNG per image (RGB in <key>.png, alpha as gray in <key>_a.png) and thumbnail.png.
#include "canvas.h"

#include <algorithm>
#include <cctype>
#include <cmath>
#include <cstdio>
#include <cstring>
#include <ctime>
#include <filesystem>
#include <fstream>
#include <map>
#include <set>
#include <sstream>

namespace fs = std::filesystem;

namespace q {
namespace {

struct Session {
    std::string id = "temp_session", name;
    CanvasPtr canvas = std::make_shared<Canvas>();
};

// Tiny JSON value: 0 null, 1 bool, 2 number, 3 string, 4 array, 5 object (keys k, values a).
struct J {
    int t = 0;
    double n = 0;
    std::string s;
    std::vector<J> a;
    std::vector<std::string> k;
    const J &operator[](const char *key) const {
        static const J none;
        for (size_t i = 0; t == 5 && i < k.size(); i++) if (k[i] == key) return a[i];
        return none;
    }
    const J &operator[](size_t i) const { static const J none; return i < a.size() ? a[i] : none; }
    float f(float d = 0) const { return t == 2 ? (float)n : d; }
    bool b(bool d = false) const { return t == 1 ? n != 0 : d; }
};

struct Parser {
    const char *p, *e;
    bool ok = true;
    void ws() { while (p < e && (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r')) p++; }
    bool eat(char c) { ws(); if (p < e && *p == c) { p++; return true; } return false; }
    void utf8(std::string &o, unsigned c) {
        if (c < 0x80) o += (char)c;
        else if (c < 0x800) { o += (char)(0xC0 | c >> 6); o += (char)(0x80 | (c & 63)); }
        else { o += (char)(0xE0 | c >> 12); o += (char)(0x80 | (c >> 6 & 63)); o += (char)(0x80 | (c & 63)); }
    }
    std::string str() {
        std::string o;
        if (!eat('"')) { ok = false; return o; }
        while (p < e && *p != '"') {
            char c = *p++;
            if (c != '\\' || p >= e) { o += c; continue; }
            c = *p++;
            switch (c) {
            case 'n': o += '\n'; break;
            case 't': o += '\t'; break;
            case 'r': o += '\r'; break;
            case 'b': o += '\b'; break;
            case 'f': o += '\f'; break;
            case 'u': if (e - p >= 4) { utf8(o, (unsigned)std::stoul(std::string(p, 4), nullptr, 16)); p += 4; } break;
            default: o += c;
            }
        }
        ok = ok && p < e;
        p++;
        return o;
    }
    J val() {
        J v;
        ws();
        if (p >= e || !ok) { ok = false; return v; }
        if (*p == '{') {
            v.t = 5; p++;
            if (eat('}')) return v;
            do { v.k.push_back(str()); if (!eat(':')) ok = false; v.a.push_back(val()); } while (ok && eat(','));
            if (!eat('}')) ok = false;
        } else if (*p == '[') {
            v.t = 4; p++;
            if (eat(']')) return v;
            do v.a.push_back(val()); while (ok && eat(','));
            if (!eat(']')) ok = false;
        } else if (*p == '"') {
            v.t = 3; v.s = str();
        } else if (!strncmp(p, "true", 4) || !strncmp(p, "false", 5)) {
            v.t = 1; v.n = *p == 't'; p += *p == 't' ? 4 : 5;
        } else if (!strncmp(p, "null", 4)) {
            p += 4;
        } else {
            std::string tok;
            while (p < e && *p && (isdigit((unsigned char)*p) || strchr("+-.eE", *p))) tok += *p++;
            v.t = 2; v.n = strtod(tok.c_str(), nullptr);
            ok = !tok.empty();
        }
        return v;
    }
};

J parseFile(const std::string &path) {
    std::ifstream in(path, std::ios::binary);
    std::stringstream ss;
    ss << in.rdbuf();
    std::string text = ss.str();
    Parser ps{text.data(), text.data() + text.size()};
    J v = ps.val();
    return ps.ok ? v : J();
}

std::string num(double v) {
    char b[32];
    snprintf(b, sizeof b, "%.9g", std::isfinite(v) ? v : 0.0);
    return b;
}
std::string str(const std::string &s) {
    std::string o = "\"";
    for (unsigned char c : s) {
        if (c == '"' || c == '\\') { o += '\\'; o += (char)c; }
        else if (c < 0x20) { char b[8]; snprintf(b, sizeof b, "\\u%04x", c); o += b; }
        else o += (char)c;
    }
    return o + "\"";
}
std::string floats(const float *v, size_t n) {
    std::string o = "[";
    for (size_t i = 0; i < n; i++) o += (i ? "," : "") + num(v[i]);
    return o + "]";
}
std::string quadJson(const QuadPts &q) { return floats(&q[0].x, 8); }
QuadPts quadOf(const J &v) {
    QuadPts q;
    for (int i = 0; i < 4; i++) q[i] = {v[i * 2].f(), v[i * 2 + 1].f()};
    return q;
}

bool cleared(JNIEnv *env) {
    if (!env->ExceptionCheck()) return false;
    env->ExceptionClear();
    return true;
}

bool writePng(JNIEnv *env, const Image &img, const std::string &path) {
    if (env->PushLocalFrame(16) < 0) return false;
    bool ok = false;
    jobject bmp = imageToBitmap(env, img);
    jclass fc = env->FindClass("android/graphics/Bitmap$CompressFormat");
    jclass oc = env->FindClass("java/io/FileOutputStream");
    if (!cleared(env) && bmp) {
        jclass bc = env->GetObjectClass(bmp);
        jobject png = env->GetStaticObjectField(fc, env->GetStaticFieldID(fc, "PNG", "Landroid/graphics/Bitmap$CompressFormat;"));
        jobject os = env->NewObject(oc, env->GetMethodID(oc, "<init>", "(Ljava/lang/String;)V"), env->NewStringUTF(path.c_str()));
        if (!cleared(env) && os) {
            ok = env->CallBooleanMethod(bmp, env->GetMethodID(bc, "compress",
                "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), png, 100, os);
            ok = !cleared(env) && ok;
            env->CallVoidMethod(os, env->GetMethodID(oc, "close", "()V"));
            ok = !cleared(env) && ok;
        }
        env->CallVoidMethod(bmp, env->GetMethodID(bc, "recycle", "()V"));
        cleared(env);
    }
    env->PopLocalFrame(nullptr);
    return ok;
}

ImagePtr readPng(JNIEnv *env, const std::string &path) {
    if (env->PushLocalFrame(16) < 0) return nullptr;
    ImagePtr img;
    jclass f = env->FindClass("android/graphics/BitmapFactory");
    jobject bmp = f ? env->CallStaticObjectMethod(f, env->GetStaticMethodID(f, "decodeFile",
        "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), env->NewStringUTF(path.c_str())) : nullptr;
    if (!cleared(env) && bmp) {
        img = bitmapToImage(env, bmp);
        env->CallVoidMethod(bmp, env->GetMethodID(env->GetObjectClass(bmp), "recycle", "()V"));
    }
    cleared(env);
    env->PopLocalFrame(nullptr);
    return img;
}

// Writes images once per buffer; keys start with 'r' (RGBA) or 'm' (ALPHA8 mask).
struct Writer {
    JNIEnv *env;
    std::string dir;
    bool ok = true;
    std::map<const Image *, std::string> keys;
    std::set<std::string> files{"structure.json", "thumbnail.png"};

    std::string ref(const ImagePtr &img) {
        if (!img) return "null";
        auto it = keys.find(img.get());
        if (it != keys.end()) return str(it->second);
        std::string key = (img->format == ALPHA8 ? "m" : "r") + std::to_string(keys.size());
        keys[img.get()] = key;
        if (img->format == ALPHA8) {
            put(*img, key + "_a.png");
        } else {
            ImagePtr a = toAlpha8(*img), rgb = copyImage(*img);
            for (size_t i = 3; i < rgb->px.size(); i += 4) rgb->px[i] = 255;
            put(*a, key + "_a.png");
            put(*rgb, key + ".png");
        }
        return str(key);
    }
    void put(const Image &img, const std::string &file) {
        files.insert(file);
        ok = writePng(env, img, dir + "/" + file) && ok;
    }
    std::string layer(const Layer &l) {
        const Shadow &s = l.shadow;
        std::string contour = "[";
        for (size_t i = 0; i < l.cut.contour.size(); i++)
            contour += (i ? "," : "") + num(l.cut.contour[i].x) + "," + num(l.cut.contour[i].y);
        return "{\"type\":" + num(l.type) + ",\"image\":" + ref(l.image) + ",\"alphaMask\":" + ref(l.alphaMask) +
               ",\"blendMask\":" + ref(l.blendMask) + ",\"quad\":" + quadJson(l.quad) + ",\"alpha\":" + num(l.alpha) +
               ",\"blend\":" + num(l.blend) + ",\"overlay\":" + (l.hasOverlay ? floats(l.overlay, 4) : "null") +
               ",\"shadow\":{\"on\":" + (s.on ? "true" : "false") + ",\"quad\":" + quadJson(s.quad) +
               ",\"alpha\":" + num(s.alpha) + ",\"blur\":" + num(s.blur) + "},\"cut\":{\"isCutout\":" +
               (l.cut.isCutout ? "true" : "false") + ",\"contour\":" + contour + "]},\"canTransform\":" +
               (l.canTransform ? "true" : "false") + ",\"drawableMask\":" + ref(l.drawable.mask) +
               ",\"drawableImage\":" + ref(l.drawable.image) + "}";
    }
};

struct Reader {
    JNIEnv *env;
    std::string dir;
    bool ok = true;
    std::map<std::string, ImagePtr> cache;

    static uint8_t gray(const Image &g, size_t i) { return g.format == ALPHA8 ? g.px[i] : g.px[i * 4]; }
    ImagePtr image(const J &v) {
        if (v.t != 3 || v.s.empty()) return nullptr;
        auto it = cache.find(v.s);
        if (it != cache.end()) return it->second;
        ImagePtr a = readPng(env, dir + "/" + v.s + "_a.png"), out;
        ImagePtr rgb = v.s[0] == 'r' ? readPng(env, dir + "/" + v.s + ".png") : a;
        if (!a || !rgb || a->w != rgb->w || a->h != rgb->h) { ok = false; return nullptr; }
        out = std::make_shared<Image>(a->w, a->h, v.s[0] == 'r' ? RGBA8 : ALPHA8);
        for (size_t i = 0, n = (size_t)a->w * a->h; i < n; i++) {
            if (out->format == ALPHA8) { out->px[i] = gray(*a, i); continue; }
            for (int c = 0; c < 3; c++) out->px[i * 4 + c] = rgb->format == ALPHA8 ? rgb->px[i] : rgb->px[i * 4 + c];
            out->px[i * 4 + 3] = gray(*a, i);
        }
        return cache[v.s] = out;
    }
    LayerPtr layer(const J &v) {
        if (v.t != 5) return nullptr;
        auto l = std::make_shared<Layer>();
        l->type = (int)v["type"].f();
        l->image = image(v["image"]);
        l->alphaMask = image(v["alphaMask"]);
        l->blendMask = image(v["blendMask"]);
        l->quad = quadOf(v["quad"]);
        l->alpha = v["alpha"].f(1);
        l->blend = (int)v["blend"].f();
        if ((l->hasOverlay = v["overlay"].t == 4))
            for (int i = 0; i < 4; i++) l->overlay[i] = v["overlay"][i].f();
        const J &s = v["shadow"];
        l->shadow = {s["on"].b(), quadOf(s["quad"]), s["alpha"].f(0.5f), s["blur"].f(0.25f)};
        const J &c = v["cut"]["contour"];
        l->cut.isCutout = v["cut"]["isCutout"].b();
        for (size_t i = 0; i + 1 < c.a.size(); i += 2) l->cut.contour.push_back({c[i].f(), c[i + 1].f()});
        l->canTransform = v["canTransform"].b(true);
        l->drawable = {image(v["drawableMask"]), image(v["drawableImage"])};
        return l;
    }
};

std::shared_ptr<Session> sessionOf(jlong h) { return fromHandle<Session>(h); }

std::string now(const char *fmt) {
    time_t t = time(nullptr);
    tm tmv;
    localtime_r(&t, &tmv);
    char b[32];
    strftime(b, sizeof b, fmt, &tmv);
    return b;
}

bool saveSession(JNIEnv *env, const std::string &root, Session &s, bool flag) {
    CanvasPtr c;
    std::string id, name;
    {
        ModelLock lk(Canvas::mu);
        c = cloneCanvas(*s.canvas);
        id = s.id;
        name = s.name;
    }
    if (!c->background || !c->background->image) return false;
    if (flag && id.compare(0, 2, "20") != 0) {
        id = now("%Y%m%d_%H%M%S");
        if (name.empty()) name = now("%Y-%m-%d %H:%M");
    }
    Writer w{env, root + "/" + id};
    std::error_code ec;
    fs::create_directories(w.dir, ec);
    J old = parseFile(w.dir + "/structure.json");
    if (old["name"].t == 3) name = old["name"].s;
    std::string json = "{\"name\":" + str(name) + ",\"version\":1,\"active\":" + num(c->active) +
                       ",\"bgMaskColor\":" + (c->hasBgMask ? floats(c->bgMask, 4) : "null") +
                       ",\"background\":" + w.layer(*c->background) + ",\"layers\":[";
    for (size_t i = 0; i < c->layers.size(); i++) json += (i ? "," : "") + w.layer(*c->layers[i]);
    json += "]}";
    if (id.compare(0, 2, "20") == 0) {
        ImagePtr t = compositeCanvas(*c);
        float f = t ? std::min(1.f, 512.f / std::max(t->w, t->h)) : 0;
        if (t) w.put(*resizeImage(*t, std::max(1, (int)(t->w * f)), std::max(1, (int)(t->h * f))), "thumbnail.png");
    }
    if (!w.ok) return false;
    {
        std::ofstream out(w.dir + "/structure.json.tmp", std::ios::binary);
        out << json;
        if (!out.flush()) return false;
    }
    fs::rename(w.dir + "/structure.json.tmp", w.dir + "/structure.json", ec);
    if (ec) return false;
    for (auto &e : fs::directory_iterator(w.dir, ec))
        if (!w.files.count(e.path().filename().string())) fs::remove_all(e.path(), ec);
    std::string oldId;
    {
        ModelLock lk(Canvas::mu);
        oldId = s.id;
        s.id = id;
        s.name = name;
    }
    if (oldId != id && oldId == "temp_session") fs::remove_all(root + "/" + oldId, ec);
    return true;
}

std::shared_ptr<Session> loadSession(JNIEnv *env, const std::string &root, const std::string &id) {
    if (id.empty()) return nullptr;
    Reader r{env, root + "/" + id};
    J v = parseFile(r.dir + "/structure.json");
    if (v.t != 5) return nullptr;
    auto s = std::make_shared<Session>();
    s->id = id;
    s->name = v["name"].t == 3 ? v["name"].s : "";
    Canvas &c = *s->canvas;
    c.background = r.layer(v["background"]);
    for (const J &l : v["layers"].a) if (LayerPtr p = r.layer(l)) c.layers.push_back(p);
    c.active = std::min((int)v["active"].f(-1), (int)c.layers.size() - 1);
    if ((c.hasBgMask = v["bgMaskColor"].t == 4))
        for (int i = 0; i < 4; i++) c.bgMask[i] = v["bgMaskColor"][i].f();
    return r.ok && c.background && c.background->image ? s : nullptr;
}
}  // namespace
}  // namespace q

using namespace q;

#define JFN(cls, ret, name) extern "C" JNIEXPORT ret JNICALL Java_us_quasatro_canvas_##cls##_##name

JFN(Session, jlong, init)(JNIEnv *, jobject) { return toHandle(std::make_shared<Session>()); }
JFN(Session, void, release)(JNIEnv *, jobject, jlong h) { releaseHandle<Session>(h); }
JFN(Session, jobject, getCanvas)(JNIEnv *env, jobject, jlong h) {
    auto s = sessionOf(h);
    return s ? newCanvasObject(env, s->canvas) : nullptr;
}
JFN(Session, jstring, getID)(JNIEnv *env, jobject, jlong h) {
    auto s = sessionOf(h);
    ModelLock lk(Canvas::mu);
    return env->NewStringUTF(s ? s->id.c_str() : "");
}
JFN(Session, jstring, getName)(JNIEnv *env, jobject, jlong h) {
    auto s = sessionOf(h);
    ModelLock lk(Canvas::mu);
    return env->NewStringUTF(s ? s->name.c_str() : "");
}
JFN(Session, jboolean, isValid)(JNIEnv *, jobject, jlong h) {
    auto s = sessionOf(h);
    ModelLock lk(Canvas::mu);
    return s && s->canvas->background && s->canvas->background->image;
}

JFN(Serializer, void, load)(JNIEnv *env, jclass, jstring root, jstring id, jobject listener) {
    auto s = loadSession(env, toStd(env, root), toStd(env, id));
    bool ok = s != nullptr;
    if (!ok) s = std::make_shared<Session>();
    jobject js = newWithHandle(env, "us/quasatro/canvas/Session", toHandle(s));
    jmethodID m = env->GetMethodID(env->GetObjectClass(listener), "onFinished", "(ZLus/quasatro/canvas/Session;)V");
    env->CallVoidMethod(listener, m, (jboolean)ok, js);
}

JFN(Serializer, void, save)(JNIEnv *env, jclass, jstring root, jlong h, jboolean flag, jobject listener) {
    auto s = sessionOf(h);
    bool ok = s && saveSession(env, toStd(env, root), *s, flag);
    jmethodID m = env->GetMethodID(env->GetObjectClass(listener), "onFinished", "(Z)V");
    env->CallVoidMethod(listener, m, (jboolean)ok);
}
