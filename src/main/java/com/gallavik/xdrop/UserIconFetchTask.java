/*
 * Obtains user icon text, either from a CacheHolder or by downloading it from the peer's
 * /loadusericon endpoint into a temporary file. It reports the result through
 * WebTransCallback.setPageInfo. The cached copy is used only when its stored hash matches the
 * expected value, ignoring case. A download yields the text together with the uppercase MD5 hex of
 * that text.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public final class UserIconFetchTask extends BaseTask3 {

  public final Cancelable2 store;
  public final String key;
  public final String expectedValue;
  public final String host;
  public final int port;
  public final WebTransCallback callback;

  public UserIconFetchTask(CacheHolder cacheHolder, String key, String expectedValue, String host, int port, WebTransCallback callback) {
    super(4);
    this.store = cacheHolder;
    this.key = key;
    this.expectedValue = expectedValue;
    this.host = host;
    this.port = port;
    this.callback = callback;
  }

  @Override
  public final void execute() {
    String iconKey = this.key;
    String hash = null;
    WebTransCallback resultCallback = this.callback;
    Cancelable2 cache = this.store;
    String content = null;
    String cachedContent = null;
    boolean cached = false;
    StorageFile tmpFile = null;
    try {
      // Reuse the cached icon when its hash matches the expected one.
      if (cache != null) {
        String cachedHash = ((CacheHolder) cache).getCachedHash(iconKey);
        // An empty cached hash counts as a miss, so it leads to a download just as a null store
        // does.
        if (!TextUtils.isEmpty(cachedHash) && cachedHash.equalsIgnoreCase(this.expectedValue)) {
          cachedContent = ((CacheHolder) cache).getCachedContent(iconKey);
          cached = true;
        }
      }
      if (!cached) {
        StorageDirectories directories = ApkStorage.getDirectories();
        String fileName = null;
        if (TextUtils.isEmpty(fileName)) {
          // Each download goes to a fresh random UUID name ending in .tmp inside the storage tmp
          // directory.
          fileName = UUID.randomUUID().toString() + ".tmp";
        }
        tmpFile = StorageFile.createChild(directories.getTmpDir(), fileName);
        FileDownloader downloader = new FileDownloader("http://" + this.host + ":" + this.port + "/loadusericon", tmpFile, false);
        downloader.execute(new HttpDataFetcher(15000, 15000, 1), null, null, false);
        // If the checksum check fails, content and hash stay null and the callback later receives
        // two nulls.
        if (downloader.checksumPassed) {
          content = FileUtils.readText(tmpFile);
          hash = AppUtils.md5Hex(content).toUpperCase(Locale.US);
        }
      }
    } catch (Exception e) {
      if (tmpFile != null) {
        tmpFile.isFile();
      }
      if (resultCallback != null) {
        // On an exception the callback still fires, with whatever hash and content were set before
        // the failure, and the exception is not rethrown.
        resultCallback.setPageInfo(hash, content);
      }
      return;
    } catch (Throwable th) {
      if (tmpFile != null) {
        tmpFile.isFile();
      }
      if (resultCallback != null) {
        resultCallback.setPageInfo(null, content);
      }
      throw th;
    }
    if (cached) {
      if (resultCallback != null) {
        // A cache hit reports a null hash together with the cached content.
        resultCallback.setPageInfo(null, cachedContent);
      }
      return;
    }
    tmpFile.isFile();
    if (resultCallback != null) {
      resultCallback.setPageInfo(hash, content);
    }
  }
}
