package com.teltezo.app.models;

/**
 * An ad network in GlobalVariables.adCounterList.
 */
public class AdCounter {

    private String adName;

    public String getAdName() {
        return adName;
    }
}
