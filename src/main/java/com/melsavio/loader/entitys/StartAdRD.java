/*
 * Wrapper whose startAd field is filled from the matching key.
 */
package com.melsavio.loader.entitys;

public class StartAdRD {
    private StartAd startAd;

    public StartAd getStartAd() {
        return startAd;
    }
}
