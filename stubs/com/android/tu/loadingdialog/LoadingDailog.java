// Stand-in for com.android.tu.loadingdialog.LoadingDailog (loading-dialog library): the app only
// creates a Builder and drops it.
package com.android.tu.loadingdialog;

import android.content.Context;

public class LoadingDailog {

    public static class Builder {

        public Builder(Context context) {
        }
    }
}
