/*
 * Reads Google Play services' legal notice, which is slow to read, in the background and then
 * shows it in a dialog.
 */
package com.fenvinex.golden.hour.calculator;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class ShowLicenceInfo extends AsyncTask<Void, Void, String> {

    private final Context m_context;

    public ShowLicenceInfo(Context _context) {
        m_context = _context;
    }

    @Override
    protected String doInBackground(Void... _params) {
        return GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(m_context);
    }

    @Override
    protected void onPostExecute(String _licenceInfo) {
        new AlertDialog.Builder(m_context)
            .setTitle(R.string.legal_notice)
            .setMessage(_licenceInfo)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
