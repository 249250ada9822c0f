/*
 * Carries a map search keyword. The no-argument form leaves it null.
 */
package com.galsavio.event;

public class OnSearchMapEvent {
    private String keyWord;
    public OnSearchMapEvent(){}
    public OnSearchMapEvent(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getKeyWord() {
        return keyWord;
    }
}
