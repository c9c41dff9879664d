/*
 * A Router component contract for the app's key/value store. The string getter takes a default for
 * absent keys, and getValue returns whatever is stored under a key.
 */
package com.jalvebex.chudian.common.service;

import tv.miroro.basis.router.Component;

/**
 * The app's kept key/value data (the token, the uid, ...), registered in the Router.
 */
public interface DataProvider extends Component {
    Object getValue(String key);

    void putString(String key, String value);

    String getString(String key, String defaultValue);

    /** Keeps value under key (as its string form); null removes it. */
    void put(String key, Object value);

    void remove(String key);
}
