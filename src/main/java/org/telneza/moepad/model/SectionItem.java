/*
 * Immutable contents entry: the title shown in the list, the anchor a click scrolls to, and a
 * nesting level.
 */
package org.telneza.moepad.model;

/**
 * A section of the page shown in the contents list.
 */
public class SectionItem {
    private String title;
    private String anchor;
    private int level;

    public SectionItem(String title, String anchor, int level) {
        this.title = title;
        this.anchor = anchor;
        this.level = level;
    }

    public String getAnchor() { return anchor; }

    /** The contents row shows the title. */
    @Override
    public String toString() { return title; }
}
