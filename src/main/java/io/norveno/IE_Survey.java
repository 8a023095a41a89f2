/*
 * A survey read from a JSON object. Missing id or question fields fall back to optString's
 * defaults, and a missing answers array yields no answers.
 */
package io.norveno;

import org.json.JSONArray;
import org.json.JSONObject;

/** A survey brought by a ping: {"id", "question", "answers": [..]}. */
final class IE_Survey {

    final String id;
    final String question;
    final String[] answers;

    IE_Survey(JSONObject o) {
        id = o.optString("id");
        question = o.optString("question");
        JSONArray a = o.optJSONArray("answers");
        // The array is sized from the JSON array, or zero when it is absent, so the loop never
        // reads through a null array.
        answers = new String[a == null ? 0 : a.length()];
        for (int i = 0; i < answers.length; i++) answers[i] = a.optString(i);
    }
}
