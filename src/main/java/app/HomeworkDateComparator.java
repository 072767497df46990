/*
 * Sorts works newest first, by descending starts_at and then by descending id on ties. A missing
 * field reads as 0, so such works sort after any positive value.
 */
package app;

import java.util.Comparator;

import org.json.JSONObject;

public final class HomeworkDateComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        JSONObject first = (JSONObject) obj;
        JSONObject second = (JSONObject) obj2;
        int compare = Long.compare(second.optLong("starts_at"), first.optLong("starts_at"));
        return compare == 0 ? Long.compare(second.optLong("id"), first.optLong("id")) : compare;
    }
}
