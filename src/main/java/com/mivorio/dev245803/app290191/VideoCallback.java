/*
 * One no-argument method that implementers run when an action happens.
 */
package com.mivorio.dev245803.app290191;

public interface VideoCallback {
    public void onAction();
}
