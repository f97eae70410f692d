/*
 * Holds the name shown in one OtherAppsAdapter row.
 */
package com.teltezo.app.models;

public class OtherApps {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
