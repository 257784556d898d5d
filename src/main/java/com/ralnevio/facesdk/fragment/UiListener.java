/*
 * Host activity callback; BaseFragment casts the activity to it on attach.
 */
package com.ralnevio.facesdk.fragment;

interface UiListener {
    void onExit();
}
