package io.norveno;

import org.json.JSONObject;

/** A message from support: {"title", "text"}, listed on the support screen or shown as a popup. */
final class IE_Message {

    final String title;
    final String text;

    IE_Message(JSONObject o) {
        title = o.optString("title");
        text = o.optString("text");
    }
}
