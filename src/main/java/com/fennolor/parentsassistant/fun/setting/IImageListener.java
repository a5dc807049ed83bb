/*
 * Callbacks that the upload and client-update tasks call on the main thread to report their
 * outcome.
 */
package com.fennolor.parentsassistant.fun.setting;

public interface IImageListener {
    void onIImageListener();
    void onIImageListenerUpload();
    void onIImageListenerUpdateclient();
    void onIImageListenerError();
    void onIImageListenerForResult();

}
