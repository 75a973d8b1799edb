/*
 * Shows the dates, times and icons of up to five moon quarters for the month held by a Moon, with
 * buttons that step that month back and forward. The constructor only inflates the layout. setup
 * must then be called once with the Moon: it gathers the five rows' views into keyed maps, wires
 * the two buttons and draws the first time. After that, each click shifts the Moon's date by one
 * month, marks its phases dirty and redraws from the same maps.
 */
package com.fenvinex.golden.hour.calculator;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.HashMap;

public class MoonPhasesDialog extends Dialog implements View.OnClickListener {

	Context m_context;
	Moon m_moon = null;
	/**
	 * setup clears and refills these maps with this dialog's views, and the keys 1 to 5 match the
	 * row numbers in the layout.
	 */
	private HashMap<Integer, TextView> m_phasesTitles;
	private HashMap<Integer, TextView> m_phasesDate;
	private HashMap<Integer, ImageView> m_phasesImages;
	private HashMap<Integer, View> m_phasesRows;
	Button m_phaseDateBtn;

	public MoonPhasesDialog(Context _Application) {
		super(_Application);
		m_context = _Application;
		setContentView(R.layout.moon_phases);
		this.setTitle("Moon phases");

	}

	/**
	 * Valid indices are 0 to 31, and the last two wrap back to the first two icons: day 15 gives
	 * moon16 and day 31 gives moon2. Any other index throws ArrayIndexOutOfBoundsException.
	 */
	private int getMoonResource(int _dayOfLunationCycle) {
		int[] moon = {
				R.drawable.moon1, R.drawable.moon2, R.drawable.moon3,
				R.drawable.moon4, R.drawable.moon5, R.drawable.moon6,
				R.drawable.moon7, R.drawable.moon8, R.drawable.moon9,
				R.drawable.moon10, R.drawable.moon11, R.drawable.moon12,
				R.drawable.moon13, R.drawable.moon14, R.drawable.moon15,
				R.drawable.moon16, R.drawable.moon17, R.drawable.moon18,
				R.drawable.moon19, R.drawable.moon20, R.drawable.moon21,
				R.drawable.moon22, R.drawable.moon23, R.drawable.moon24,
				R.drawable.moon25, R.drawable.moon26, R.drawable.moon27,
				R.drawable.moon28, R.drawable.moon29, R.drawable.moon30,
				R.drawable.moon1, R.drawable.moon2 
		};
		
		return moon[_dayOfLunationCycle];
	}

	/**
	 * Must run before updatePhases or onClick, because both read m_moon, m_phaseDateBtn and the
	 * maps filled here.
	 */
	void setup(Moon moon) {
		m_moon = moon;
		if (m_phasesTitles==null) {
			m_phasesTitles=new HashMap<Integer, TextView>();
		} else {
			m_phasesTitles.clear();
		}
		m_phasesTitles.put(1, (TextView) findViewById(R.id.phase1));
		m_phasesTitles.put(2, (TextView) findViewById(R.id.phase2));
		m_phasesTitles.put(3, (TextView) findViewById(R.id.phase3));
		m_phasesTitles.put(4, (TextView) findViewById(R.id.phase4));
		m_phasesTitles.put(5, (TextView) findViewById(R.id.phase5));
		
		if (m_phasesDate==null) {
			m_phasesDate=new HashMap<Integer, TextView>();
		} else {
			m_phasesDate.clear();
		}		
		m_phasesDate.put(1, (TextView) findViewById(R.id.phase1_date));
		m_phasesDate.put(2, (TextView) findViewById(R.id.phase2_date));
		m_phasesDate.put(3, (TextView) findViewById(R.id.phase3_date));
		m_phasesDate.put(4, (TextView) findViewById(R.id.phase4_date));
		m_phasesDate.put(5, (TextView) findViewById(R.id.phase5_date));
		if (m_phasesImages==null) {
			m_phasesImages=new HashMap<Integer, ImageView>();
		} else {
			m_phasesImages.clear();
		}
		m_phasesImages.put(1, (ImageView) findViewById(R.id.moonIcon1));
		m_phasesImages.put(2, (ImageView) findViewById(R.id.moonIcon2));
		m_phasesImages.put(3, (ImageView) findViewById(R.id.moonIcon3));
		m_phasesImages.put(4, (ImageView) findViewById(R.id.moonIcon4));
		m_phasesImages.put(5, (ImageView) findViewById(R.id.moonIcon5));
		if (m_phasesRows==null) {
			m_phasesRows=new HashMap<Integer, View>();
		} else {
			m_phasesRows.clear();
		}
		m_phasesRows.put(1, findViewById(R.id.MoonPhasesRow1));
		m_phasesRows.put(2, findViewById(R.id.MoonPhasesRow2));
		m_phasesRows.put(3, findViewById(R.id.MoonPhasesRow3));
		m_phasesRows.put(4, findViewById(R.id.MoonPhasesRow4));
		m_phasesRows.put(5, findViewById(R.id.MoonPhasesRow5));

		m_phaseDateBtn = (Button) findViewById(R.id.PhaseDateBtn);
		Button btn = (Button) findViewById(R.id.PhasePrevBtn);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.PhaseNextBtn);
		btn.setOnClickListener(this);
		updatePhases();
	}

	void updatePhases() {
		// Lunation day used to pick the icon for quarters 1 to 4. The lookup moonDays[mq-1] needs
		// mq between 1 and 4.
		int[] moonDays={0,7,15,22};
		// The time format follows the device's 12 or 24 hour setting for this context.
		DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(m_context);
		m_phaseDateBtn.setText(m_moon.getDateClass().getMonthOnlyDateString(m_context));
		for (int indx = 0; indx < 5; indx++) {
			int mq = m_moon.getMoonPhases(indx);
			// A negative value marks an unused slot, so its row is hidden. A row hidden for one
			// month can be filled in a later month, which is why each filled row is set VISIBLE
			// explicitly.
			if ( mq < 0) {
				m_phasesRows.get(indx+1).setVisibility(View.GONE);
			} else {
				int day = m_moon.getMoonPhasesDay(indx);
				String hour = m_moon.getMoonPhasesTime(m_context.getResources(), dateFormat, indx);
				// The quarter number is doubled before the title lookup, so quarter 2 asks for
				// title index 4.
				String moonPhase = m_context.getString(Moon.getPhaseQuarterTitle(m_context.getResources(), mq*2));
				
				m_phasesTitles.get(indx+1).setText(moonPhase);
				String title = Add.pad(day) + " " + m_moon.getShortMonthString(m_context.getResources()) + " " + hour + " ";
				m_phasesDate.get(indx+1).setText(title);
				
				m_phasesRows.get(indx+1).setVisibility(View.VISIBLE);
				m_phasesImages.get(indx+1).setImageResource(getMoonResource(moonDays[mq-1]));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two arrow buttons change the month. Any other view returns early without
		// redrawing.
		switch (v.getId()) {
		case R.id.PhasePrevBtn:
			m_moon.getDateClass().incMonth(-1);
			break;
		case R.id.PhaseNextBtn:
			m_moon.getDateClass().incMonth(1);
			break;
		default:
			return;
		}
		// Flags the phases as stale after the month moves, before updatePhases reads them again.
		m_moon.setDirtyPhases(true);
		updatePhases();
	}
}
