/*
 * Tries a list of fetchers one after another until one yields data. submit hands the fetcher at
 * index its work with this object as the callback. A failure or a null result moves index on and
 * submits again, while a non-null result goes straight to the parent callback. When the last
 * fetcher also fails, the parent gets one FetchException holding a copy of the current exception
 * list. submit must run before any callback arrives, since it stores the priority, parent and
 * exception list that the callbacks rely on.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FallbackDataFetcher implements TaskController, ResultCallback2 {
    public ResultCallback2 parentCallback;
    public int index;
    public final List fetchers;
    public boolean cancelled;
    public List exceptions;
    public Priority priority;
    public final ObjectPool pool;

    public FallbackDataFetcher(ArrayList fetchers, ObjectPool pool) {
        this.pool = pool;
        // An empty list is rejected here, so get(0) in getTaskClass and getPriority always finds
        // an element.
        if (fetchers.isEmpty()) {
            throw new IllegalArgumentException("Must not be empty.");
        }
        this.fetchers = fetchers;
        this.index = 0;
    }

    @Override
    public final Class getTaskClass() {
        return ((TaskController) this.fetchers.get(0)).getTaskClass();
    }

    @Override
    public final void execute() {
        // Hands any leftover exception list back to the pool before running execute on every
        // fetcher.
        List list = this.exceptions;
        if (list != null) {
            this.pool.release(list);
        }
        this.exceptions = null;
        Iterator iter = this.fetchers.iterator();
        while (iter.hasNext()) {
            TaskController fetcher = (TaskController) iter.next();
            fetcher.execute();
        }
    }

    @Override
    public final void submit(Priority priority, ResultCallback2 parent) {
        this.priority = priority;
        this.parentCallback = parent;
        ObjectPool objectPool = this.pool;
        List list = (List) objectPool.acquire();
        this.exceptions = list;
        TaskController current = (TaskController) this.fetchers.get(this.index);
        current.submit(priority, this);
        // Checked after the hand-off so that a cancel arriving during submit still reaches every
        // fetcher.
        if (this.cancelled) {
            this.cancel();
        }
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
        Iterator iter = this.fetchers.iterator();
        while (iter.hasNext()) {
            TaskController fetcher = (TaskController) iter.next();
            fetcher.cancel();
        }
    }

    @Override
    public final int getPriority() {
        TaskController first = (TaskController) this.fetchers.get(0);
        return first.getPriority();
    }

    public final void tryNextFetcher() {
        if (!this.cancelled) {
            // With two fetchers, a failure at index 0 moves to index 1 and resubmits, and a
            // failure at index 1 ends the chain with a FetchException.
            if (this.index < this.fetchers.size() - 1) {
                this.index++;
                this.submit(this.priority, this.parentCallback);
            } else {
                List list = this.exceptions;
                PrefUtils.checkNotNull(list);
                List remaining = this.exceptions;
                remaining = new ArrayList(remaining);
                FetchException exception = new FetchException("Fetch failed", remaining);
                ResultCallback2 callback = this.parentCallback;
                callback.onFailure(exception);
            }
        }
    }

    @Override
    public final void onFailure(Exception e) {
        List errors = this.exceptions;
        PrefUtils.checkNotNull(errors, "Argument must not be null");
        errors.add(e);
        this.tryNextFetcher();
    }

    @Override
    public final void onSuccess(Object data) {
        if (data != null) {
            ResultCallback2 callback = this.parentCallback;
            callback.onSuccess(data);
        } else {
            this.tryNextFetcher();
        }
    }
}
