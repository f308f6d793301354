/*
 * Scores a person's ten-year cardiovascular risk from form input and opens a result screen with
 * the outcome. onCreate inflates the layout, and init wires up the views, fonts and the calculate
 * button. The button's handler checks the four numeric fields and adds age, cholesterol, smoking,
 * HDL and blood pressure points from sex-specific tables. It then maps the sum to a percentage,
 * counts major risk factors and picks a risk category, all of which go to CVRiskResult as intent
 * extras. onResume and onPause open and close a Statistics session keyed by the stored register
 * id, which relies on gp being set by init during onCreate.
 */
package com.selnelix.telsartan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.preference.Preferences;

public class CVRiskCalculator extends Activity
{
	/**
	 * Free-text inputs for total cholesterol, HDL, systolic pressure and age; the click handler
	 * parses each one and range-checks it before any scoring.
	 */
	private EditText et_total, et_hdl, et_bp, et_age;
	/**
	 * rb_female chooses between the two point tables and scales, rb_yes marks a smoker, and
	 * rb_treated selects the treated blood pressure table. The diabetes, heart disease and parent
	 * buttons only affect the risk count and category.
	 */
	private RadioButton rb_male, rb_female, rb_treated, rb_yes, rb_no, rb_diabetics_yes, rb_diabetics_no, rb_father_yes, rb_father_no, rb_mother_yes,
			rb_mother_no, rb_heartdisease_yes, rb_heartdisease_no;
	private Button bt_calculate;
	/**
	 * Set by the category chain in the click handler and sent as the "result_stmt" extra;
	 * CVRiskResult compares it against exact strings.
	 */
	private String risk_category;
	private Preferences gp;
	private TextView header;
	/**
	 * Analytics session, recreated in every onResume and ended in onPause. Inside the click
	 * handler, a local String named s hides this field.
	 */
	private Statistics s;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, because every findViewById call there looks up
		// views in it.
		setContentView(R.layout.cvrisk_calculator);
		init();
	}

	private void init()
	{
		// Created here during onCreate so that onResume, which runs later, can read "register_id"
		// from it.
		gp = new Preferences(this);
		et_total = (EditText) findViewById(R.id.et_total);
		et_hdl = (EditText) findViewById(R.id.et_hdl);
		et_bp = (EditText) findViewById(R.id.et_bp);
		et_age = (EditText) findViewById(R.id.et_age);
		bt_calculate = (Button) findViewById(R.id.bt_calculate);
		header = (TextView) findViewById(R.id.header_tv);

		rb_yes = (RadioButton) findViewById(R.id.rb_yes);
		rb_no = (RadioButton) findViewById(R.id.rb_no);
		rb_diabetics_yes = (RadioButton) findViewById(R.id.rb_diabetics_yes);
		rb_diabetics_no = (RadioButton) findViewById(R.id.rb_diabetics_no);
		rb_father_no = (RadioButton) findViewById(R.id.rb_father_no);
		rb_father_yes = (RadioButton) findViewById(R.id.rb_father_yes);
		rb_mother_no = (RadioButton) findViewById(R.id.rb_mother_no);
		rb_mother_yes = (RadioButton) findViewById(R.id.rb_mother_yes);
		rb_heartdisease_no = (RadioButton) findViewById(R.id.rb_heartdisease_no);
		rb_heartdisease_yes = (RadioButton) findViewById(R.id.rb_heartdisease_yes);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		rb_treated = (RadioButton) findViewById(R.id.rb_treated);
		// The text is rendered through Html.fromHtml so that the strong tag shows the title in
		// bold colour.
		header.setText(Html
				.fromHtml("The <strong style=\"color:#009ADC\">10 year CV risk calculator</strong> below uses information from the Framingham Heart Study to predict a person's chance of having a heart attack in the next 10 years. This risk assessment tool is exclusively designed for adults aged 20 and older who do not have heart disease or diabetes. To find your risk score, enter your information in the calculator below."));

		TextView age = (TextView) findViewById(R.id.age);
		TextView gender = (TextView) findViewById(R.id.gender);
		TextView total = (TextView) findViewById(R.id.tc);
		TextView hdl = (TextView) findViewById(R.id.hdl);
		TextView smoke = (TextView) findViewById(R.id.smoke);
		TextView sbp = (TextView) findViewById(R.id.sbp);
		TextView medication = (TextView) findViewById(R.id.medication);
		TextView diabetics = (TextView) findViewById(R.id.diabetics);
		TextView heart_father = (TextView) findViewById(R.id.father_heart);
		TextView heart_mother = (TextView) findViewById(R.id.mother_heart);
		TextView heart_disease = (TextView) findViewById(R.id.heart_disease);

		// Both fonts load by file name from the app's assets, so these names must match the asset
		// files exactly.
		Typeface tf = Typeface.createFromAsset(getAssets(), "Swiss 721 Light Condensed BT_2.ttf");
		Typeface header_tf = Typeface.createFromAsset(getAssets(), "TT1020M.TTF");
		age.setTypeface(tf, Typeface.BOLD);

		header.setTypeface(header_tf, Typeface.NORMAL);

		gender.setTypeface(tf, Typeface.BOLD);
		total.setTypeface(tf, Typeface.BOLD);
		hdl.setTypeface(tf, Typeface.BOLD);
		smoke.setTypeface(tf, Typeface.BOLD);
		sbp.setTypeface(tf, Typeface.BOLD);
		diabetics.setTypeface(tf, Typeface.BOLD);
		heart_father.setTypeface(tf, Typeface.BOLD);
		heart_mother.setTypeface(tf, Typeface.BOLD);
		medication.setTypeface(tf, Typeface.BOLD);
		heart_disease.setTypeface(tf, Typeface.BOLD);

		rb_yes.setTypeface(tf, Typeface.NORMAL);
		rb_no.setTypeface(tf, Typeface.NORMAL);
		rb_male.setTypeface(tf, Typeface.NORMAL);
		rb_female.setTypeface(tf, Typeface.NORMAL);
		rb_heartdisease_no.setTypeface(tf, Typeface.NORMAL);
		rb_heartdisease_yes.setTypeface(tf, Typeface.NORMAL);
		rb_diabetics_no.setTypeface(tf, Typeface.NORMAL);
		rb_diabetics_yes.setTypeface(tf, Typeface.NORMAL);
		rb_father_no.setTypeface(tf, Typeface.NORMAL);
		rb_father_yes.setTypeface(tf, Typeface.NORMAL);
		rb_mother_no.setTypeface(tf, Typeface.NORMAL);
		rb_mother_yes.setTypeface(tf, Typeface.NORMAL);

		rb_treated.setTypeface(tf, Typeface.NORMAL);

		et_total.setTypeface(tf, Typeface.NORMAL);
		et_hdl.setTypeface(tf, Typeface.NORMAL);
		et_bp.setTypeface(tf, Typeface.NORMAL);
		et_age.setTypeface(tf, Typeface.NORMAL);
		bt_calculate.setTypeface(tf, Typeface.BOLD);
		bt_calculate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// All four fields must be non-empty before any parsing happens; otherwise the else
				// branch at the end shows the "fill all" toast.
				if (!et_total.getText().toString().equals("") && !et_hdl.getText().toString().equals("") && !et_bp.getText().toString().equals("")
						&& !et_age.getText().toString().equals(""))
				{
					// Age is limited to 20 through 79. The age tables below rely on this, so their
					// last branch covers exactly 75 to 79.
					if (Integer.parseInt(et_age.getText().toString()) < 20 || Integer.parseInt(et_age.getText().toString()) > 79)
					{
						Toast.makeText(CVRiskCalculator.this, "Age value should be between 20 and 79", Toast.LENGTH_LONG).show();
					}
					else
					{
						// Total cholesterol must be above zero and at most 1000; zero is rejected
						// by the <= test.
						if (Integer.parseInt(et_total.getText().toString()) <= 0 || Integer.parseInt(et_total.getText().toString()) > 1000)
						{
							Toast.makeText(CVRiskCalculator.this, "Total cholestrol value should be between 0 and 1000", Toast.LENGTH_LONG).show();
						}
						else
						{
							// HDL is accepted from 0 through 300 inclusive.
							if (Integer.parseInt(et_hdl.getText().toString()) < 0 || Integer.parseInt(et_hdl.getText().toString()) > 300)
							{
								Toast.makeText(CVRiskCalculator.this, "Total HDL value should be between 0 and 300", Toast.LENGTH_LONG).show();
							}
							else
							{
								// Systolic pressure is accepted from 0 through 300 inclusive.
								if (Integer.parseInt(et_bp.getText().toString()) < 0 || Integer.parseInt(et_bp.getText().toString()) > 300)
								{
									Toast.makeText(CVRiskCalculator.this, "Symbolic blood pressure value should be between 0 and 300", Toast.LENGTH_LONG).show();
								}
								else
								{
									if (et_total.getText().toString().length() != 0 && et_hdl.getText().toString().length() != 0
											&& et_bp.getText().toString().length() != 0 && et_age.getText().toString().length() != 0)
									{
										// points collects the score from every table below;
										// risk_count separately counts major risk factors for the
										// category.
										int points = 0, risk_count = 0;
										// The integer parses above succeeded, so these floats hold
										// whole numbers. That makes mixed tests such as <= 129
										// followed by < 140 behave as contiguous bands, with no
										// value falling between them.
										float total = Float.parseFloat(et_total.getText().toString());
										float hdl = Float.parseFloat(et_hdl.getText().toString());
										float bp = Float.parseFloat(et_bp.getText().toString());
										int age = Integer.parseInt(et_age.getText().toString());

										// Only a checked female button selects the female tables;
										// any other state, including neither button checked, uses
										// the male tables.
										if (rb_female.isChecked())
										{
											// female risk points
											if (age >= 20 && age <= 34)
											{
												// In this chain each else tests only an upper bound,
												// because earlier branches have already taken the
												// lower ages. For example, age 50 fails <= 44 and <=
												// 49, then matches <= 54 and adds 6.
												points += -7;
											}
											else
											{
												if (age <= 39)
												{
													points += -3;
												}
												else
												{
													if (age <= 44)
													{
														points += 0;
													}
													else
													{
														if (age <= 49)
														{
															points += 3;
														}
														else
														{
															if (age <= 54)
															{
																points += 6;
															}
															else
															{
																if (age <= 59)
																{
																	points += 8;
																}
																else
																{
																	if (age <= 64)
																	{
																		points += 10;
																	}
																	else
																	{
																		if (age <= 69)
																		{
																			points += 12;
																		}
																		else
																		{
																			if (age <= 74)
																			{
																				points += 14;
																			}
																			else
																			{
																				points += 16;
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}

											// total cholestrol points
											if (age >= 20 && age <= 39)
											{
												// Cholesterol points use the columns under 160,
												// 160-199, 200-239, 240-279 and 280 or more, with a
												// separate row for each age band. This first row
												// covers ages 20-39.
												if (total < 160)
												{
													points += 0;
												}
												else
												{
													if (total <= 199)
													{
														points += 4;
													}
													else
													{
														if (total <= 239)
														{
															points += 8;
														}
														else
														{
															if (total <= 279)
															{
																points += 11;
															}
															else
															{
																points += 13;
															}
														}
													}
												}
											}
											else
											{
												// This row covers ages 40-49.
												if (age <= 49)
												{
													if (total < 160)
													{
														points += 0;
													}
													else
													{
														if (total <= 199)
														{
															points += 3;
														}
														else
														{
															if (total <= 239)
															{
																points += 6;
															}
															else
															{
																if (total <= 279)
																{
																	points += 8;
																}
																else
																{
																	points += 10;
																}
															}
														}
													}
												}
												else
												{
													// This row covers ages 50-59. For example, a woman
													// of 50 with total 210 falls in the 200-239 column
													// and adds 4.
													if (age <= 59)
													{
														if (total < 160)
														{
															points += 0;
														}
														else
														{
															if (total <= 199)
															{
																points += 2;
															}
															else
															{
																if (total <= 239)
																{
																	points += 4;
																}
																else
																{
																	if (total <= 279)
																	{
																		points += 5;
																	}
																	else
																	{
																		points += 7;
																	}
																}
															}
														}
													}
													else
													{
														// This row covers ages 60-69.
														if (age <= 69)
														{
															if (total < 160)
															{
																points += 0;
															}
															else
															{
																if (total <= 199)
																{
																	points += 1;
																}
																else
																{
																	if (total <= 239)
																	{
																		points += 2;
																	}
																	else
																	{
																		if (total <= 279)
																		{
																			points += 3;
																		}
																		else
																		{
																			points += 4;
																		}
																	}
																}
															}
														}
														else
														{
															// This row covers ages 70-79, the only ages left
															// after validation.
															if (total < 160)
															{
																points += 0;
															}
															else
															{
																if (total <= 199)
																{
																	points += 1;
																}
																else
																{
																	if (total <= 239)
																	{
																		points += 1;
																	}
																	else
																	{
																		if (total <= 279)
																		{
																			points += 2;
																		}
																		else
																		{
																			points += 2;
																		}
																	}
																}
															}
														}
													}
												}
											}

											// smoking status
											if (rb_yes.isChecked() == true)
											{
												// Smoking adds points only when rb_yes is checked,
												// and fewer points at older ages: 9 at 39 or under,
												// down to 1 from 70 onward.
												if (age <= 39)
												{
													points += 9;
												}
												else
												{
													if (age <= 49)
													{
														points += 7;
													}
													else
													{
														if (age <= 59)
														{
															points += 4;
														}

														else
														{
															if (age <= 69)
																points += 2;
															else
																points += 1;
														}
													}
												}
											}
											// HDL cholestrol
											if (hdl >= 60)
											{
												// The HDL bands are 60 or more, 50-59, 40-49 and
												// under 40, giving -1, 0, 1 and 2 points. The male
												// branch uses the same values.
												points += -1;
											}

											else if (hdl >= 50)
												points += 0;
											else if (hdl >= 40)
											{
												points += 1;
											}
											else
											{
												points += 2;
											}
											// blood pressure
											if (rb_treated.isChecked() == true)
											{
												// Treated and untreated pressure use separate tables
												// over the bands under 120, 120-129, 130-139,
												// 140-159 and 160 or more. Treated pressure scores
												// higher in every band from 120 up.
												if (bp < 120)
												{
													points += 0;
												}
												else
												{
													if (bp <= 129)
														points += 3;
													else
													{
														if (bp < 140)
															points += 4;
														else
														{
															if (bp < 160)
															{
																points += 5;
															}
															else
															{
																points += 6;
															}
														}
													}
												}
											}
											else
											{
												// Untreated table. Continuing the example, a
												// non-smoking woman of 50 with total 210, HDL 45 and
												// untreated pressure 135 scores 6 + 4 + 0 + 1 + 2 =
												// 13.
												if (bp < 120)
												{
													points += 0;
												}
												else
												{
													if (bp <= 129)
														points += 1;
													else
													{
														if (bp < 140)
															points += 2;
														else
														{
															if (bp < 160)
															{
																points += 3;
															}
															else
															{
																points += 4;
															}
														}
													}
												}
											}
										}
										else
										{
											// male risk points
											if (age >= 20 && age <= 34)
											{
												// The male age points use the same bands as the
												// female ones, with a lower starting value of -9 and
												// a top value of 13.
												points += -9;
											}
											else
											{
												if (age <= 39)
												{
													points += -4;
												}
												else
												{
													if (age <= 44)
													{
														points += 0;
													}
													else
													{
														if (age <= 49)
														{
															points += 3;
														}
														else
														{
															if (age <= 54)
															{
																points += 6;
															}
															else
															{
																if (age <= 59)
																{
																	points += 8;
																}
																else
																{
																	if (age <= 64)
																	{
																		points += 10;
																	}
																	else
																	{
																		if (age <= 69)
																		{
																			points += 11;
																		}
																		else
																		{
																			if (age <= 74)
																			{
																				points += 12;
																			}
																			else
																			{
																				points += 13;
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}

											// total cholestrol points
											if (age >= 20 && age <= 39)
											{
												// Male cholesterol rows for each age band, using the
												// same column limits as the female tables. For
												// example, a man of 45 with total 180 adds 3 in the
												// next row.
												if (total < 160)
												{
													points += 0;
												}
												else
												{
													if (total <= 199)
													{
														points += 4;
													}
													else
													{
														if (total <= 239)
														{
															points += 7;
														}
														else
														{
															if (total <= 279)
															{
																points += 9;
															}
															else
															{
																points += 11;
															}
														}
													}
												}
											}
											else
											{
												// Ages 40-49.
												if (age <= 49)
												{
													if (total < 160)
													{
														points += 0;
													}
													else
													{
														if (total <= 199)
														{
															points += 3;
														}
														else
														{
															if (total <= 239)
															{
																points += 5;
															}
															else
															{
																if (total <= 279)
																{
																	points += 6;
																}
																else
																{
																	points += 8;
																}
															}
														}
													}
												}
												else
												{
													// Ages 50-59.
													if (age <= 59)
													{
														if (total < 160)
														{
															points += 0;
														}
														else
														{
															if (total <= 199)
															{
																points += 2;
															}
															else
															{
																if (total <= 239)
																{
																	points += 3;
																}
																else
																{
																	if (total <= 279)
																	{
																		points += 4;
																	}
																	else
																	{
																		points += 5;
																	}
																}
															}
														}
													}
													else
													{
														// Ages 60-69.
														if (age <= 69)
														{
															if (total < 160)
															{
																points += 0;
															}
															else
															{
																if (total <= 199)
																{
																	points += 1;
																}
																else
																{
																	if (total <= 239)
																	{
																		points += 1;
																	}
																	else
																	{
																		if (total <= 279)
																		{
																			points += 2;
																		}
																		else
																		{
																			points += 3;
																		}
																	}
																}
															}
														}
														else
														{
															// Ages 70-79; only totals of 240 or more add a point
															// here.
															if (total < 160)
															{
																points += 0;
															}
															else
															{
																if (total <= 199)
																{
																	points += 0;
																}
																else
																{
																	if (total <= 239)
																	{
																		points += 0;
																	}
																	else
																	{
																		if (total <= 279)
																		{
																			points += 1;
																		}
																		else
																		{
																			points += 1;
																		}
																	}
																}
															}
														}
													}
												}
											}
											// smoking status
											if (rb_yes.isChecked() == true)
											{
												// Male smoking points: 8 at 39 or under, falling to
												// 1 from 60 onward.
												if (age <= 39)
												{
													points += 8;
												}
												else
												{
													if (age <= 49)
													{
														points += 5;
													}
													else
													{
														if (age <= 59)
														{
															points += 3;
														}

														else
														{
															if (age <= 69)
																points += 1;
															else
																points += 1;
														}
													}
												}
											}
											// HDL cholestrol
											if (hdl >= 60)
											{
												// Continuing the male example, HDL 55 adds 0.
												points += -1;
											}

											else if (hdl >= 50)
												points += 0;
											else if (hdl >= 40)
												points += 1;
											else
											{
												points += 2;
											}
											// blood pressure
											if (rb_treated.isChecked() == true)
											{
												// Male treated table. In the untreated table below,
												// pressure 125 adds 0, so a non-smoking man of 45
												// with total 180 and HDL 55 scores 3 + 3 + 0 + 0 + 0
												// = 6.
												if (bp < 120)
												{
													points += 0;
												}
												else
												{
													if (bp <= 129)
														points += 1;
													else
													{
														if (bp < 140)
															points += 2;
														else
														{
															if (bp < 160)
															{
																points += 2;
															}
															else
															{
																points += 3;
															}
														}
													}
												}
											}
											else
											{
												if (bp < 120)
												{
													points += 0;
												}
												else
												{
													if (bp <= 129)
														points += 0;
													else
													{
														if (bp < 140)
															points += 1;
														else
														{
															if (bp < 160)
															{
																points += 1;
															}
															else
															{
																points += 2;
															}
														}
													}
												}
											}
										}

										// convert point value into % risk
										String s = "";
										// The two sexes use different scales to turn points into a
										// percentage. The text uses &lt; and &gt; entities because
										// CVRiskResult renders it with Html.fromHtml.
										if (rb_female.isChecked())
										{
											// Female scale: under 9 points shows as under 1%, 24
											// maps to 27%, and 25 or more shows as over 30%. The
											// example score of 13 gives 2%.
											if (points < 9)
											{
												s = "&lt;1%";
											}
											else
											{
												if (points >= 9 && points <= 12)
												{
													s = "1%";
												}
												else
												{
													if (points == 13 || points == 14)
													{
														s = "2%";
													}
													else
													{
														if (points == 15)
														{
															s = "3%";
														}
														else
														{
															if (points == 16)
																s = "4%";
															else
															{
																if (points == 17)
																	s = "5%";
																else
																{
																	if (points == 18)
																	{
																		s = "6%";
																	}
																	else
																	{
																		if (points == 19)
																		{
																			s = "8%";
																		}
																		else
																		{
																			if (points == 20)
																			{
																				s = "11%";
																			}
																			else
																			{
																				if (points == 21)
																					s = "14%";
																				else
																				{
																					if (points == 22)
																					{
																						s = "17%";
																					}
																					else
																					{
																						if (points == 23)
																						{
																							s = "22%";
																						}
																						else
																						{
																							if (points == 24)
																								s = "27%";
																							else
																								s = "&gt;30%";
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}

													}
												}

											}
										}
										else
										{
											// Male scale: under 0 points is under 1 percent,
											// and 17 points or more shows as more than 30 percent.
											// The example of 14 points above maps to 16 percent.
											if (points < 0)
												s = "&lt;1%";
											else
											{
												// The male example score of 6 falls in the 5-6 band
												// and gives 2%.
												if (points >= 0 && points <= 4)
												{
													s = "1%";
												}
												else
												{
													if (points == 5 || points == 6)
													{
														s = "2%";
													}
													else
													{
														if (points == 7)
														{
															s = "3%";
														}
														else
														{
															if (points == 8)
																s = "4%";
															else
															{
																if (points == 9)
																	s = "5%";
																else
																{
																	if (points == 10)
																	{
																		s = "6%";
																	}
																	else
																	{
																		if (points == 11)
																		{
																			s = "8%";
																		}
																		else
																		{
																			if (points == 12)
																			{
																				s = "10%";
																			}
																			else
																			{
																				if (points == 13)
																					s = "12%";
																				else
																				{
																					if (points == 14)
																					{
																						s = "16%";
																					}
																					else
																					{
																						if (points == 15)
																						{
																							s = "20%";
																						}
																						else
																						{
																							if (points == 16)
																								s = "25%";
																							else
																								s = "&gt;30%";
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}

													}
												}

											}
										}

										// # of major risk factors
										// smoking
										if (rb_yes.isChecked())
										{
											// Count of major risk factors; HDL of 60 or more
											// subtracts one, so the count can be negative.
											risk_count++;

										}
										// hypertension
										if (rb_treated.isChecked() || bp >= 140)
											risk_count++;
										// low HDL
										if (hdl < 40)
											risk_count++;
										// high HDL
										if (hdl >= 60)
											risk_count--;
										// family history of CAD
										if (rb_father_yes.isChecked() || rb_mother_yes.isChecked())
											risk_count++;
										// age(male >=45; female >= 55)
										if ((rb_male.isChecked() && age >= 45) || (rb_female.isChecked() && age >= 55))
											risk_count++;

										// The checks run from the highest category down and the
										// first match wins, so heart disease or diabetes is
										// always HIGH RISK.
										if (rb_heartdisease_yes.isChecked() || rb_diabetics_yes.isChecked()
												|| (points >= 23 && rb_female.isChecked()) || (points >= 15 && rb_male.isChecked()))
											risk_category = "HIGH RISK";
										else if (risk_count >= 2
												&& ((rb_female.isChecked() && points > 19 && points <= 22) || (rb_male.isChecked() && points >= 12 && points <= 15)))
											risk_category = "NEXT HIGHEST RISK\t";
										else if (risk_count >= 2 && ((rb_female.isChecked() && points < 20) || (rb_male.isChecked() && points <= 12)))
											risk_category = "MODERATE RISK";
										else if (risk_count < 2)
											risk_category = "LOW TO MODERATE RISK";
										// Every check above has passed at this point, so
										// CVRiskResult is opened only with a computed percentage
										// and category.
										Intent i = new Intent(CVRiskCalculator.this, CVRiskResult.class);
										// The bold tag is rendered by CVRiskResult. Here s is the
										// local percentage string, not the Statistics field.
										i.putExtra("result", "10 year Risk score is : <b>" + s + "</b>");
										// Sent as an int extra. For the male example with no
										// family history, the only factor counted is age 45 or
										// over, so the count is 1 and the category is LOW TO
										// MODERATE RISK.
										i.putExtra("risk_count", risk_count);
										// A male score of 12 passes both the NEXT HIGHEST and the
										// MODERATE tests and gets NEXT HIGHEST, because that test
										// runs first. The trailing tab in that label must stay,
										// since CVRiskResult matches it exactly.
										i.putExtra("result_stmt", risk_category);
										startActivity(i);

									}
								}

							}
						}

					}
				}
				else
				{
					// Reached when any of the four fields is empty; nothing is parsed in that
					// case.
					Toast.makeText(CVRiskCalculator.this, "Please fill all The fields", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super so that the closing activity slides out to the right instead of using
		// the default transition.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume()
	{
		// A fresh Statistics object is created on every resume, using the register id from the
		// Preferences that init built.
		s = new Statistics(this, gp.getInt("register_id"));
		s.startSession();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Ends the session started in onResume, so each visible period is recorded as one session.
		s.endSession();
		super.onPause();
	}

}
