/*
 * Shows the diagrams from Diagram.getDiagrams in a grid through LineDiagramAdapter. A tap stores
 * the chosen entry in the static Diagram.diagram and starts LineDiagram, which reads it from
 * there. Each resume opens a Statistics session under the stored register_id and each pause ends
 * it, so one session covers each stretch the screen is in front.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.adapter.LineDiagramAdapter;
import com.selnelix.telsartan.object.Diagram;
import com.selnelix.telsartan.preference.Preferences;

import java.util.ArrayList;

/**
 * Grid of the line diagrams; a tap opens the chosen one for drawing.
 */
public class Diagrams extends Activity {
	private GridView grid;
	/**
	 * Kept so a tapped position maps back to its diagram; the adapter is built on this same list,
	 * so positions match.
	 */
	private ArrayList<Diagram> list;
	private Preferences gp;
	private Statistics s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diagrams);
		init();
	}

	private void init() {
		gp = new Preferences(this);
		list = Diagram.getDiagrams();
		grid = (GridView) findViewById(R.id.diagrams);
		grid.setAdapter(new LineDiagramAdapter(this, list));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// LineDiagram reads the shared Diagram.diagram in its init
				Diagram.diagram = list.get(position);
				startActivity(new Intent(Diagrams.this, LineDiagram.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume() {
		// gp is set in init from onCreate, which runs before onResume; register_id reads as -1
		// before registration.
		s = new Statistics(this, gp.getInt("register_id"));
		s.startSession();
		super.onResume();
	}

	@Override
	protected void onPause() {
		s.endSession();
		super.onPause();
	}
}
