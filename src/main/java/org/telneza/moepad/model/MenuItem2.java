/*
 * Immutable drawer entry: a title, a type string, a value and an optional description.
 */
package org.telneza.moepad.model;

/**
 * An entry of the left drawer: its type tells how value is opened.
 */
public class MenuItem2 {
    private String title;
    /**
     * A plain string; no fixed set of types is enforced here.
     */
    private String type;
    private String value;
    private String description;

    /**
     * Three-argument form for entries without a description, which then stays null.
     */
    public MenuItem2(String title, String type, String value) {
        this(title, type, value, null);
    }

    public MenuItem2(String title, String type, String value, String description) {
        this.title = title;
        this.type = type;
        this.value = value;
        this.description = description;
    }

    public String getTitle() { return title; }

    public String getType() { return type; }

    public String getValue() { return value; }

    public String getDescription() { return description; }
}
