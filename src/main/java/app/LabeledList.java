/*
 * Pairs a display name with a list of items; toString returns only the name, so text adapters show
 * it.
 */
package app;

import java.util.ArrayList;

public final class LabeledList {
    public final String name;
    public final ArrayList items;

    public LabeledList(String name, ArrayList items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
