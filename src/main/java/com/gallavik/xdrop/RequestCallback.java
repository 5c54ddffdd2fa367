/*
 * Callbacks for a keyed request: success with its data, failure with its exception, and
 * completion.
 */
package com.gallavik.xdrop;

public interface RequestCallback {
  void onFailure(CacheKey2 key, Exception error, TaskController controller, int attempt);

  void onFinished();

  void onSuccess(CacheKey2 key, Object data, TaskController controller, int attempt, CacheKey2 sourceKey);
}
