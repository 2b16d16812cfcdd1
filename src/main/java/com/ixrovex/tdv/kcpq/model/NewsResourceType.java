/*
 * Resource kinds a news item can hold: audio or picture.
 */
package com.ixrovex.tdv.kcpq.model;

public enum NewsResourceType {
    AUDIO("audio"), Picture("picture");
    private String name;
    NewsResourceType(String name) {
        this.name = name;
    }

}
