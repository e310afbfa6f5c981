package com.tortavan.etaoke.camera;

import android.app.Activity;

/**
 * A replacement for {@link Activity} that ignores search actions.
 * <p/>
 * Extend this if your Activity is not and should not be searchable.
 */
public class NoSearchActivity extends Activity {

    /**
     * Returning false reports that no search was started, so the search key does nothing here.
     */
    @Override
    public boolean onSearchRequested() {
        // eat the search key
        return false;
    }

}
