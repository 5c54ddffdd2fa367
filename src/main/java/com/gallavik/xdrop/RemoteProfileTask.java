/*
 * Fetches a content listing from a remote peer and hands the parsed result to an ActionDispatcher.
 * It first evicts any adapter cached for this peer in the ActionHandler's shared map. It then
 * builds a RemoteClient from the peer's id, host and port, requests JSON for the content type and
 * path, and parses it. The dispatcher gets the ItemContainer, or null if the request or the
 * parsing fails.
 */
package com.gallavik.xdrop;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteProfileTask extends BaseTask3 {

  public final BatchSender holder;
  public final PeerInfo2 peer;
  public final ContentType request;
  public final String path;
  public final ActionDispatcher callback;

  public RemoteProfileTask(BatchSender holder, PeerInfo2 peer, ContentType request, String path, ActionDispatcher callback) {
    super(4);
    this.holder = holder;
    this.peer = peer;
    this.request = request;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public final void execute() {
    ActionDispatcher dispatcher = this.callback;
    ActionHandler instance = ActionHandler.getInstance();
    PeerInfo2 peerInfo = this.peer;
    String peerId = peerInfo.id;
    Locale locale = Locale.US;
    String key = StringUtils.concat("remote:", peerId);
    LinkedHashMap target = (LinkedHashMap) instance.target;
    AppListAdapter adapter = (AppListAdapter) target.get(key);
    // Drop the cached adapter registered for this peer.
    if (adapter != null) {
      // The entry is removed by scanning for the first key mapped to this same adapter instance,
      // and the scan stops after one removal.
      Iterator it = target.keySet().iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        String entryKey = (String) it.next();
        if (target.get(entryKey) == adapter) {
          target.remove(entryKey);
          break;
        }
      }
    }
    BatchSender sender = this.holder;
    RemoteClient client = new RemoteClient(sender.context, new RemoteInfo(peerInfo.id, peerInfo.host, String.valueOf(peerInfo.port)));
    try {
      JSONObject json = client.requestJson(this.request, this.path, null);
      ItemContainer content;
      try {
        content = ItemParser.parse(this.request, json);
        ItemParser.populate(content, json);
      } catch (JSONException e) {
        // Wrapping the JSON error as ContentException sends it to the outer catch, which reports
        // null to the dispatcher.
        throw new ContentException(2, "JSONException");
      }
      dispatcher.dispatch(content);
    } catch (ContentException e) {
      dispatcher.dispatch(null);
    }
  }
}
