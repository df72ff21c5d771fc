/*
 * Wraps one package-visible language String with a getter and setter.
 */
package com.smart.drip.model;

public class LanguageList {
    String mLanguage;

    public String getmLanguage() {
        return mLanguage;
    }

    public void setmLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }
}
