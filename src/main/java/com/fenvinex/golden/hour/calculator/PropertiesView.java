/*
 * Lets the user change three display settings stored on the shared GlobalPosition. onCreate copies
 * the current values into the switches. Nothing is written back until the confirm menu item stores
 * all three at once and closes with RESULT_OK, so leaving any other way discards the changes.
 */
package com.fenvinex.golden.hour.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Switch;

/**
 * Settings screen to toggle the date panel, the hour panel and auto zoom.
 */

public class PropertiesView extends Activity {

	private Switch m_datePanel;
	private Switch m_timePanel;
	private Switch m_autoZoom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.properties_view);

		// The up arrow is enabled only when an action bar exists. Selecting it falls to the
		// default branch of onOptionsItemSelected.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		m_datePanel = (Switch) findViewById(R.id.showDatePanel);
		m_timePanel = (Switch) findViewById(R.id.showHourSeekBar);
		m_autoZoom = (Switch) findViewById(R.id.autoZoom);	
		
		m_datePanel.setChecked(currentPosition().showDatePanel());
		m_timePanel.setChecked(currentPosition().showHourPanel());
		m_autoZoom.setChecked(currentPosition().autoZoom());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.location_definition_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.confirm_edit:
			if (storeValues()) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			result=true;
			break;
		default:
			result= super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	private boolean storeValues() {
		currentPosition().showDatePanel(m_datePanel.isChecked());
		currentPosition().showHourPanel(m_timePanel.isChecked());
		currentPosition().autoZoom(m_autoZoom.isChecked());
		// Always returns true, so confirming always closes the screen.
		return true;
	}
	
	public GlobalPosition currentPosition() {
		return GlobalPosition.getCurrentPosition();
	}

}
