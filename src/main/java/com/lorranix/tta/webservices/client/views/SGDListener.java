/*
 * Callback interface through which SGDEventReader and RegisterSGDEvent deliver SGDEvents.
 */
package com.lorranix.tta.webservices.client.views;

import java.util.EventListener;

public interface SGDListener extends EventListener {
    void onSGDEvent(SGDEvent event);
}
