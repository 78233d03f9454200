/*
 * States of the floating menu that FloatStateController implements.
 */
package com.evdavan.sdk.floatwindow;

interface FloatStateListener {
    public void setSpreadExpanded(boolean expanded);

    public void collapse();

    public void enterInactiveState();
}
