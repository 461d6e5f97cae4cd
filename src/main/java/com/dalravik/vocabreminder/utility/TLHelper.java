package com.dalravik.vocabreminder.utility;

import android.content.Context;

/**
 * Helper the screens build with their context; it holds that context and nothing more.
 */
public class TLHelper {

    Context mContext;

    public TLHelper(Context context) {
        mContext = context;
    }
}
