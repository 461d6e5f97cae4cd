package com.dalravik.vocabreminder.utility;

import android.content.Context;

/**
 * Helper the screens build with their context; no member of it is called yet.
 */
public class TLHelper {

    public TLHelper(Context context) {
    }
}
