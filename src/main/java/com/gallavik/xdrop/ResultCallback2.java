package com.gallavik.xdrop;

/**
 * Result callback.
 *
 * @param <T> The type of the expected result.
 */
public interface ResultCallback2<T> {

  /**
   * Called when the result is ready.
   */
  void onSuccess(T result);

  /**
   * Called if the execution failed.
   *
   * @param e The exception thrown.
   */
  void onFailure(Exception e);
}
