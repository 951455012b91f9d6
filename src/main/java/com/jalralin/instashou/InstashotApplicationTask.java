/*
 * AsyncTask bound to the application whose background step does no work and returns null.
 */
package com.jalralin.instashou;

import android.os.AsyncTask;

final class InstashotApplicationTask extends AsyncTask {

    final InstashotApplication application;

    InstashotApplicationTask(InstashotApplication application) {
        this.application = application;
    }

    @Override
    protected final Object doInBackground(Object[] arrayOfParams) {
        return null;
    }
}
