package com.briradex.engine.orm;

/**
 * A Facebook friend offered for an invite, by Facebook id and name.
 */
public class GraphUserNq {

    public String facebookId;
    public String name;
    public boolean isSelected;

    public String getName() {
        return name;
    }
}
