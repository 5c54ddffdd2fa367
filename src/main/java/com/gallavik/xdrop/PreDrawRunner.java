package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 在 View 的下一次 PreDraw 时执行 Runnable。
 * <p>
 * 使用方式：
 * <pre>
 *   PreDrawRunner.runOnNextDraw(view, () -> doSomething());
 * </pre>
 * <p>
 * 特点：
 * <ul>
 *     <li>ViewTreeObserver 失效时改用 View 当前的 ViewTreeObserver 移除监听</li>
 *     <li>执行后移除自身监听，目标 Runnable 仅执行一次</li>
 * </ul>
 */
public final class PreDrawRunner implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
  public final Runnable action;
  /** 当前使用的 ViewTreeObserver 实例 */
  public ViewTreeObserver observer;

  // 目标 View
  public final View view;

  public PreDrawRunner(View view, Runnable action) {
    this.view = view;
    // An observer taken before attach can die once the view attaches, so it is refreshed in
    // onViewAttachedToWindow.
    this.observer = view.getViewTreeObserver();
    this.action = action;
  }

  /**
   * 请求在 View 的下一次 PreDraw 时执行任务。
   */
  public static void runOnNextDraw(View view, Runnable action) {
    // Register a runner to run once and self-remove upon the next onPreDraw call.
    PreDrawRunner runner = new PreDrawRunner(view, action);
    view.getViewTreeObserver().addOnPreDrawListener(runner);
    view.addOnAttachStateChangeListener(runner);
  }


  @Override
  public final boolean onPreDraw() {
    if (observer.isAlive()) {
      observer.removeOnPreDrawListener(this);
    } else {
      // A dead observer throws on removal, so the view's current observer is used instead.
      view.getViewTreeObserver().removeOnPreDrawListener(this);
    }
    view.removeOnAttachStateChangeListener(this);
    // Listeners are removed before running the action, so a redraw triggered by the action cannot
    // run it twice.
    action.run();
    // Returning true lets the current frame draw.
    return true;
  }

  @Override
  public final void onViewAttachedToWindow(View v) {
    observer = v.getViewTreeObserver();
  }

  @Override
  public final void onViewDetachedFromWindow(View v) {
    // Detaching first unregisters the runner, so the action never runs.
    if (observer.isAlive()) {
      observer.removeOnPreDrawListener(this);
    } else {
      view.getViewTreeObserver().removeOnPreDrawListener(this);
    }
    view.removeOnAttachStateChangeListener(this);
  }
}
