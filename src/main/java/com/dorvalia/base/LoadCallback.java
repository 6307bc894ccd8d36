/*
 * Two-outcome callback for a load; neither method carries data or an error code.
 */
package com.dorvalia.base;

public interface LoadCallback {

    void onSuccess();

    void onFailure();

}
