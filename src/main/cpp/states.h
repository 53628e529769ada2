// Undo states and history: each state snapshots one value at init; undo and redo swap it back.
#pragma once

#include "canvas.h"

#include <functional>

namespace q {

struct State {
    virtual ~State() = default;
    virtual void undo() { swap(); }
    virtual void redo() { swap(); }
    virtual void swap() {}
};
using StatePtr = std::shared_ptr<State>;

// A state whose swap runs a captured function (holding its target and snapshot).
struct FnState : State {
    std::function<void()> fn;
    explicit FnState(std::function<void()> f) : fn(std::move(f)) {}
    void swap() override { ModelLock lk(Canvas::mu); fn(); }
};

struct CombinedState : State {
    std::vector<StatePtr> list;
    void undo() override { for (auto i = list.rbegin(); i != list.rend(); ++i) (*i)->undo(); }
    void redo() override { for (auto &s : list) s->redo(); }
};

struct History {
    std::vector<StatePtr> list;
    size_t cursor = 0;
};

StatePtr quadState(const LayerPtr &l);
}  // namespace q
