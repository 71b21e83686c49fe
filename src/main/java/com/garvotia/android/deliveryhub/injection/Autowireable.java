package com.garvotia.android.deliveryhub.injection;

import android.app.Application;
import android.view.View;

// TODO Javadoc.  What would this even be mixed in with?  Maybe make Application and Activity both inherit this?
public interface Autowireable {
    /**
     * GhAutowire reads application getters and views only through these two methods.
     */
    public Application getApplication();
    public View findViewById(int id);
}
