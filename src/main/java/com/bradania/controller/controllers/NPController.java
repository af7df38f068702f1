/*
 * Base for controllers: each subclass lists the event classes it handles in getEvents and acts on
 * them in process. The shared application controller and view manager singletons are fetched once
 * per instance.
 */
package com.bradania.controller.controllers;

import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.view.NpViewManager;

import java.util.Set;

public abstract class NPController {
    protected NPApplicationController appCont = NPApplicationController.getInstance();
    protected NpViewManager viewMan = NpViewManager.getInstance();

    public abstract void process(UIEvent event);

    public abstract Set<Class<?>> getEvents();

    public String getName() {
        return getClass().getSimpleName();
    }

}
