/*
 * Base fragment whose back-event hook reports the event as unhandled by default.
 */
package com.dradania.watchplus.activity.edf;

import android.app.Fragment;

public class EdfFragmentBase extends Fragment {
    public boolean onBackEvent() {
        return false;
    }

}
