/*
 * Immutable pair of a visited page's title and the scroll position recorded for it, kept by
 * PageHistory.
 */
package org.telneza.moepad.model;

public class HistoryItem {
    private String title;
    private float scrollPosition;

    public HistoryItem(String title, float scrollPosition) {
        this.title = title;
        this.scrollPosition = scrollPosition;
    }

    public String getTitle() { return title; }

    public float getScrollPosition() { return scrollPosition; }
}
