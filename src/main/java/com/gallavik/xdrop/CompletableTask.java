/*
 * An abstract named task whose complete call marks it changed and notifies observers; equality
 * rejects anything that is not a CompletableTask, then defers to the parent's equals.
 */
package com.gallavik.xdrop;

// 用于实现完成状态的抽象任务。
public abstract class CompletableTask extends BaseException {

    // 构造一个可完成任务，使用指定的名称
    public CompletableTask(String name) {
        super(name);
    }

    // 将任务标记为完成状态。调用此方法时，将通知观察者任务已完成。
    public final void complete() {
        setChanged();
        notifyObservers(CompleteEvent.COMPLETE);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof CompletableTask)) {
            return false;
        }
        return super.equals(obj);
    }
}
