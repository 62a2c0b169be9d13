/*
 * Binds AbstractSpinerAdapter to String items without adding behavior of its own.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context, boolean showDelete) {
        super(context, showDelete);
    }

}
