/*
 * Stand-in for the app-indexing Thing of Google Play services, which no open registry serves: it
 * is built the same way and sent nowhere.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
