/*
 * Sets the contract each ad network wrapper fulfils: load reports success or failure through
 * Listener, isLoaded tells whether show can display, and onDestroy releases resources.
 */
package com.app.beautycam.service.managers.ads;

public interface IAdsManager {
    String getIdent();
    boolean isLoaded();
    void load(Listener listener);
    boolean show();
    void onDestroy();

    public interface Listener{
        void onLoaded();
        void onFail();
    }
}
