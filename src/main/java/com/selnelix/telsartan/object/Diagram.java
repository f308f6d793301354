/*
 * Lists the drawing templates; each Diagram pairs a display name with either a drawable resource
 * id in icon or an asset file name, and the unused one stays 0 or empty. Both static factories
 * build a new list of the same ten entries in the same order, one from resources and one from
 * assets, so an index chosen in one list names the same diagram in the other. The static diagram
 * field is one shared instance.
 */
package com.selnelix.telsartan.object;

import com.selnelix.telsartan.R;

import java.util.ArrayList;

public class Diagram {
	public static Diagram diagram = new Diagram();
	public int icon = 0;
	public String name = "";
	public String assetName = "";
	public Diagram() {

	}

	/**
	 * The name is the second argument in both overloads; this one leaves assetName empty.
	 */
	public Diagram(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	/**
	 * This overload leaves icon at 0.
	 */
	public Diagram(String assetName, String name) {
		this.assetName = assetName;
		this.name = name;
	}

	// Diagrams backed by drawable resources
	public static ArrayList<Diagram> getDiagrams() {
		// Positions do not match file numbers: line_diagram4 does not appear, so index 4 is
		// line_diagram5.
		ArrayList<Diagram> temp = new ArrayList<Diagram>();
		temp.add(new Diagram(R.drawable.blank_sheet, "Blank Sheet"));
		temp.add(new Diagram(R.drawable.line_diagram1, "Normal Blood Vessel"));
		temp.add(new Diagram(R.drawable.line_diagram2,
				"40%-60% Atherosclerotic Blockage"));
		temp.add(new Diagram(R.drawable.line_diagram3,
				"90%-100% Atherosclerotic Blockage"));
		temp.add(new Diagram(R.drawable.line_diagram5, "Normal Heart"));
		temp.add(new Diagram(R.drawable.line_diagram6,
				"Left Ventricular Hypertrophy"));
		temp.add(new Diagram(R.drawable.line_diagram7, "Dilated Cardiomyopathy"));
		temp.add(new Diagram(R.drawable.line_diagram8, "Anterior Coronory Arteries"));
		temp.add(new Diagram(R.drawable.line_diagram9, "Posterior Coronory Arteries"));
		temp.add(new Diagram(R.drawable.line_diagram10, "Cerebral Circulation"));
		return temp;
	}

	// Diagrams backed by asset files
	public static ArrayList<Diagram> getDiagramsFromAssets() {
		// A new list is built on every call, so callers can change it without affecting other
		// callers.
		ArrayList<Diagram> temp = new ArrayList<Diagram>();
		temp.add(new Diagram("blank_sheet.png", "Blank Sheet"));
		temp.add(new Diagram("line_diagram1.png", "Normal Blood Vessel"));
		temp.add(new Diagram("line_diagram2.png", "40%-60% Atherosclerotic Blockage"));
		temp.add(new Diagram("line_diagram3.png", "90%-100% Atherosclerotic Blockage"));
		temp.add(new Diagram("line_diagram5.png", "Normal Heart"));
		temp.add(new Diagram("line_diagram6.png", "Left Ventricular Hypertrophy"));
		temp.add(new Diagram("line_diagram7.png", "Dilated Cardiomyopathy"));
		temp.add(new Diagram("line_diagram8.png", "Anterior Coronory Arteries"));
		temp.add(new Diagram("line_diagram9.png", "Posterior Coronory Arteries"));
		temp.add(new Diagram("line_diagram10.png", "Cerebral Circulation"));
		return temp;
	}

}
