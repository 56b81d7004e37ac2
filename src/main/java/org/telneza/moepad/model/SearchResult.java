/*
 * Immutable search hit: the title of the page to open, optional extra text and an optional display
 * title.
 */
package org.telneza.moepad.model;

public class SearchResult {
    private String title;
    private String info;
    private String displayTitle;

    public SearchResult(String title) {
        this(title, null);
    }

    public SearchResult(String title, String info) {
        this(title, info, null);
    }

    /**
     * With displayTitle null, getTitle shows the raw title; getUrl always returns the raw title,
     * so display text never reaches page loading.
     */
    public SearchResult(String title, String info, String displayTitle) {
        this.title = title;
        this.info = info;
        this.displayTitle = displayTitle;
    }

    /** @return the display title where one is given, else the title */
    public String getTitle() { return displayTitle != null ? displayTitle : title; }

    /** @return the title of the page to open */
    public String getUrl() { return title; }

    public String getDescription() { return info; }

    /** Search results carry no image. */
    public String getImage() { return null; }
}
