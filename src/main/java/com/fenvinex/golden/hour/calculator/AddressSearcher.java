/*
 * Looks a place name up with Android's Geocoder and lists what it finds; the entry the user picks
 * goes to the listener. With the auto-zoom box shown, the pick also stores that setting.
 */
package com.fenvinex.golden.hour.calculator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Holds the context, the listener and the auto-zoom flag between the setters and search. The
 * listener must be set before the user picks an entry, because onClick calls it without a null
 * check.
 */
public class AddressSearcher {

    public interface OnAddressFoundListener {
        void onAddressFound(Address address);
    }

    /**
     * Passed to the Geocoder as its maxResults, so the dialog lists at most five places.
     */
    private static final int MAX_RESULTS = 5;

    private final Context m_context;
    private OnAddressFoundListener m_listener;
    /**
     * False until showAutoZoomCheckbox(true) is called. It decides both whether the checkbox is
     * added to the dialog and whether a pick writes the box's state back to the setting.
     */
    private boolean m_showAutoZoom;

    public AddressSearcher(Context _context) {
        m_context = _context;
    }

    public void setOnAddressFoundListener(OnAddressFoundListener _listener) {
        m_listener = _listener;
    }

    public void showAutoZoomCheckbox(boolean _show) {
        m_showAutoZoom = _show;
    }

    public void search(String _query) {
        List<Address> found = null;
        try {
            // The Geocoder lookup blocks the calling thread until it answers or fails.
            found = new Geocoder(m_context).getFromLocationName(_query, MAX_RESULTS);
        } catch (IOException e) {
            // reported below as nothing found
        }
        // An IOException leaves found null, so a failed lookup and an empty answer give the same
        // toast.
        if (found == null || found.isEmpty()) {
            Toast.makeText(m_context, R.string.address_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // A final copy of the list, so the anonymous click listener can read it.
        final List<Address> addresses = found;
        String[] names = new String[addresses.size()];
        for (int i = 0; i < names.length; i++) {
            // Each entry is the feature name, a comma and the country name. A null part shows as
            // "null" through string concatenation.
            names[i] = addresses.get(i).getFeatureName() + ", " + addresses.get(i).getCountryName();
        }
        final CheckBox autoZoom = new CheckBox(m_context);
        autoZoom.setText(R.string.auto_zoom);
        // The box starts from the stored setting, so picking an entry without touching the box
        // keeps that setting.
        autoZoom.setChecked(GlobalPosition.getCurrentPosition().autoZoom());
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context)
            .setTitle(R.string.search_results)
            .setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int _selected) {
                    if (m_showAutoZoom) {
                        GlobalPosition.getCurrentPosition().autoZoom(autoZoom.isChecked());
                    }
                    // _selected is the tapped index in names, which matches addresses one to one.
                    m_listener.onAddressFound(addresses.get(_selected));
                }
            });
        if (m_showAutoZoom) {
            builder.setView(autoZoom);
        }
        builder.show();
    }
}
