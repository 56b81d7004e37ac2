/*
 * Stack of earlier pages: push adds at the deque's head and pop takes from it, so the last page
 * pushed comes back first.
 */
package org.telneza.moepad.model;

import java.util.ArrayDeque;

/**
 * The pages visited before the current one, newest last.
 */
public class PageHistory {
    private ArrayDeque<HistoryItem> items = new ArrayDeque<>();

    public void push(String title, float scrollPosition) {
        items.push(new HistoryItem(title, scrollPosition));
    }

    /** @return the newest item, or null when the history is empty */
    public HistoryItem pop() {
        return items.poll();
    }
}
