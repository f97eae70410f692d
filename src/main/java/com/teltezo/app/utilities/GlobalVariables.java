package com.teltezo.app.utilities;

import com.teltezo.app.models.AdCounter;

import java.util.ArrayList;

public class GlobalVariables {

    /**
     * The ad networks in the order TelteZoGameActivity.showAd tries them.
     */
    public static ArrayList<AdCounter> adCounterList = new ArrayList<>();
}
