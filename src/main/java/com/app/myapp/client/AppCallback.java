/*
 * Receives the parsed result of a server request; implementations may throw any exception.
 */
package com.app.myapp.client;

import com.p244860950.myapp.utils.DataObject;

public interface AppCallback {
    void callBack(DataObject dataObject) throws Exception;
}
