/*
 * Flattens a work's tree of nodes into the question list that the detail page shows. Every node
 * below the root with a non-empty "text" becomes a LabeledList of that text and its "resources"
 * URLs, in the order a depth-first walk meets them.
 */
package parser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.LabeledList;

public final class HomeworkNodeBuilder {
    // Adds the questions under node to out; the root itself (the work) is never a question.
    public static void buildNodes(JSONObject node, ArrayList out, boolean root) {
        String text = node.optString("text");
        if (!root && !text.isEmpty()) {
            ArrayList resources = new ArrayList();
            JSONArray urls = node.optJSONArray("resources");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                resources.add(urls.optString(i));
            }
            out.add(new LabeledList(text, resources));
        }
        JSONArray children = node.optJSONArray("nodes");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child != null) {
                buildNodes(child, out, false);
            }
        }
    }

    // Parses a local file that holds one work as UTF-8 JSON; text that is not such JSON throws.
    public static ArrayList parseWork(byte[] bytes) throws JSONException {
        ArrayList out = new ArrayList();
        buildNodes(new JSONObject(new String(bytes, StandardCharsets.UTF_8)), out, true);
        return out;
    }
}
