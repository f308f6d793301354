/*
 * Runs the home screen: five animated ViewFlipper tiles each open another screen after a short
 * loader delay, small markers flag new content found in the local database, and a back-press
 * overlay asks before leaving. One Handler drives both the repeating flip loops and the delayed
 * launches, and onDestroy clears it. On start, init blocks the screen with an access-key dialog
 * until the entered key matches the stored one. It also shows a pulsing update notice and an
 * update dialog when a newer version number is stored. Each resume opens a Statistics session,
 * which onPause closes, and refreshes the markers.
 */
package com.selnelix.telsartan;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selnelix.magstat.Statistics;
import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.preference.Preferences;
import com.selnelix.telsartan.utils.Utils;

public class Telsartan extends FragmentActivity implements View.OnClickListener, Animation.AnimationListener
{
	private ViewFlipper button1, button2, button3, button4, button5,brand_logo;
	private RelativeLayout dialog, dialog2;
	/**
	 * Next-state flag for the exit overlay: true means the next back press shows it. freez returns
	 * false and melt returns true, so assigning their result flips the flag.
	 */
	private boolean showDialog = false;
	private ImageView exit_logo, loader_logo,new1, new2, new3;
	private Button yes, cancel;
	private TextView updateNotice;
	private Preferences preferences;
	private Database database;
	/**
	 * Set by the last tile tap and read by launchRunnable only when it fires, so a later tap
	 * changes which screen opens.
	 */
	private Intent intent;
	/**
	 * Created in init on the UI thread; every flip loop and delayed launch is posted here.
	 */
	private Handler hand;
	private Animation fadeIn, fadeOut;
	private Statistics statistics;
	/**
	 * Milliseconds between showing the loader overlay and starting the chosen activity.
	 */
	private final int DELAY = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telsartan);
		init();
	}

	private void init()
	{
		preferences = new Preferences(this);
		database = new Database(this);
		hand = new Handler();

		// Must follow the Preferences assignment, because registerGCM reads register_id from it.
		registerGCM();

		new1 = (ImageView) findViewById(R.id.newb1);
		new2 = (ImageView) findViewById(R.id.newb2);
		new3 = (ImageView) findViewById(R.id.newb3);

		brand_logo		= (ViewFlipper) findViewById(R.id.brand_logo);
		brand_logo.setInAnimation(Telsartan.this, R.anim.in_from_right);
		brand_logo.setOutAnimation(Telsartan.this, R.anim.out_to_left);
		// Each of the six flip loops is first posted here with the same 3000 ms delay, so they
		// start roughly in step.
		hand.postDelayed(changeFlipper, 3000);

		dialog = (RelativeLayout) findViewById(R.id.dialog);
		dialog2 = (RelativeLayout) findViewById(R.id.dialog2);

		button1 = (ViewFlipper) findViewById(R.id.button1);
		button1.setInAnimation(Telsartan.this, R.anim.in_from_left);
		button1.setOutAnimation(Telsartan.this, R.anim.out_to_right);
		hand.postDelayed(changeb1, 3000);

		button2 = (ViewFlipper) findViewById(R.id.button2);
		button2.setInAnimation(Telsartan.this, R.anim.fade_in);
		button2.setOutAnimation(Telsartan.this, R.anim.fade_out);
		hand.postDelayed(changeb2, 3000);

		button3 = (ViewFlipper) findViewById(R.id.button3);
		button3.setInAnimation(Telsartan.this, R.anim.in_from_left);
		button3.setOutAnimation(Telsartan.this, R.anim.out_to_right);
		hand.postDelayed(changeb3, 3000);

		button4 = (ViewFlipper) findViewById(R.id.button4);
		button4.setInAnimation(Telsartan.this, R.anim.in_from_right);
		button4.setOutAnimation(Telsartan.this, R.anim.out_to_left);
		hand.postDelayed(changeb4, 3000);

		button5 = (ViewFlipper) findViewById(R.id.button5);
		button5.setInAnimation(Telsartan.this, R.anim.fade_in);
		button5.setOutAnimation(Telsartan.this, R.anim.fade_out);
		hand.postDelayed(changeb5, 3000);

		yes = (Button) findViewById(R.id.bottom_left);
		cancel = (Button) findViewById(R.id.bottom_right);

		exit_logo 	= (ImageView) findViewById(R.id.dtop);
		loader_logo = (ImageView) findViewById(R.id.top2);
		updateNotice = (TextView) findViewById(R.id.update_available);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		yes.setOnClickListener(this);
		cancel.setOnClickListener(this);
		updateNotice.setOnClickListener(this);

		// Toggles the exit overlay; freez() shows it, melt() hides it
		showDialog = showDialog ? freez() : melt();

		// Shows the gate when no key is stored, when none was entered, or when the two differ.
		// Once showAccessDialog saves a matching key, later launches skip both dialogs.
		if(preferences.getString("access_key").length() < 1 || preferences.getString("entered_access_key").length() < 1 || ! preferences.getString("access_key").equals(preferences.getString("entered_access_key")))
		{
			showAccessDialog();
			// The disclaimer appears only on this gated path, not on every launch.
			showDisclaimerDialog();
		}

		try
		{
			// If the stored version code cannot be parsed, parseInt throws and the catch only logs
			// it, so updateNotice keeps the visibility set in the layout.
			if(preferences.getInt("new_version") > Integer.parseInt(Utils.getVersionCode(Telsartan.this)))
			{
				fadeIn = AnimationUtils.loadAnimation(Telsartan.this, R.anim.fade_in);
				fadeOut = AnimationUtils.loadAnimation(Telsartan.this, R.anim.fade_out);
				fadeIn.setAnimationListener(Telsartan.this);
				fadeOut.setAnimationListener(Telsartan.this);
				// Starts the pulse; onAnimationEnd keeps swapping fadeIn and fadeOut, so the
				// notice fades in and out until the activity goes.
				animateView(updateNotice, fadeIn);
				appUpdateDialog();
			}
			else
			{
				updateNotice.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e)
		{
			Log.e("Telsartan.java : Check for Version Update",String.valueOf(e.getMessage()));
		}

		indication();
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Only fadeIn and fadeOut have this listener, and each end starts the other one, which
		// forms an endless loop.
		if(animation == fadeIn)
			animateView(updateNotice, fadeOut);

		if(animation == fadeOut)
			animateView(updateNotice, fadeIn);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }

	private void animateView(View v, Animation a)
	{
		// Clears the old animation first, so the new one replaces it instead of joining it.
		v.clearAnimation();
		v.setAnimation(a);
		v.startAnimation(a);
	}

	private void registerGCM()
	{
		// Builds a push-registration request that carries a PendingIntent identifying this app, a
		// sender value, and the stored register_id as a string.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		registrationIntent.putExtra("uid", preferences.getInt("register_id")+"");
		startService(registrationIntent);
	}

	private boolean freez()
	{
		// Shows the overlay and disables the five tiles so taps behind it do nothing; yes, cancel
		// and back still work.
		exit_logo.setImageResource(Utils.getLogo());
		dialog.setVisibility(View.VISIBLE);

		button1.setClickable(false);
		button2.setClickable(false);
		button3.setClickable(false);
		button4.setClickable(false);
		button5.setClickable(false);

		return false;
	}

	private boolean melt()
	{
		// Hides the overlay and re-enables the tiles; returning true arms the next back press to
		// show it again.
		dialog.setVisibility(View.INVISIBLE);

		button1.setClickable(true);
		button2.setClickable(true);
		button3.setClickable(true);
		button4.setClickable(true);
		button5.setClickable(true);

		return true;
	}

	@Override
	public void onBackPressed()
	{
		// From the start (false), init calls melt, so showDialog is true. The first back press
		// calls freez and shows the overlay, and the second calls melt and hides it.
		showDialog = showDialog ? freez() : melt();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Every launching tile follows one pattern: show the loader, set intent, drop any
			// pending launch, and post a new one. Two taps within 500 ms therefore open only the
			// second target.
			case R.id.button1:
				loader_logo.setImageResource(Utils.getLogo());
				dialog2.setVisibility(View.VISIBLE);

				// Saves the current article count before opening the list, for use by screens that
				// compare against it.
				preferences.setInt("article_count", database.getArticleCount());
				intent = new Intent(Telsartan.this, ResearchUpdate.class);
				hand.removeCallbacks(launchRunnable);
				hand.postDelayed(launchRunnable, DELAY);
			break;

			case R.id.button2:
				loader_logo.setImageResource(Utils.getLogo());
				dialog2.setVisibility(View.VISIBLE);

				intent = new Intent(Telsartan.this, GuideConfUpdate.class);
				hand.removeCallbacks(launchRunnable);
				hand.postDelayed(launchRunnable, DELAY);
			break;

			case R.id.button3:
				loader_logo.setImageResource(Utils.getLogo());
				dialog2.setVisibility(View.VISIBLE);

				// Saving the current maximum id here clears the new3 marker on the next
				// indication() run, because that marker needs a larger id.
				preferences.setInt("conference_max_id", database.getConferenceMaxId());
				intent = new Intent(Telsartan.this, ConfNationality.class);
				hand.removeCallbacks(launchRunnable);
				hand.postDelayed(launchRunnable, DELAY);
			break;

			case R.id.button4:
				loader_logo.setImageResource(Utils.getLogo());
				dialog2.setVisibility(View.VISIBLE);

				intent = new Intent(Telsartan.this,PatientKiosk.class);
				hand.removeCallbacks(launchRunnable);
				hand.postDelayed(launchRunnable, DELAY);
			break;

			case R.id.update_available:
				loader_logo.setImageResource(Utils.getLogo());
				dialog2.setVisibility(View.VISIBLE);

				try
				{
					// The market scheme fails when no app handles it, and the catch then opens the
					// same listing over web addressing. The loader stays visible until onResume
					// hides it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				}
				catch (Exception anfe)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			break;

			case R.id.button5:
				loader_logo.setImageResource(Utils.getLogo());
				dialog2.setVisibility(View.VISIBLE);

				intent = new Intent(Telsartan.this, PrescribingInformation.class);
				hand.removeCallbacks(launchRunnable);
				hand.postDelayed(launchRunnable, DELAY);
			break;

			case R.id.bottom_left:
				finish();
			break;

			case R.id.bottom_right:
				// Hides the overlay and rearms the flag, so the next back press shows it again.
				showDialog = melt();
			break;
		}
	}

	private Runnable launchRunnable =  new Runnable()
	{
		@Override
		public void run()
		{
			// hand belongs to the UI thread, so this already runs there and runOnUiThread runs the
			// body at once.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					startActivity(intent);
					// Slides the new screen in from the right; the other screens reverse this
					// transition on back.
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
		}
	};

	/**
	 * Posts itself again every 3000 ms, so the logo flipper cycles until onDestroy removes it. The
	 * changeb1 to changeb5 runnables follow the same loop.
	 */
	private Runnable changeFlipper = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					brand_logo.showNext();
					hand.postDelayed(changeFlipper, 3000);
				}
			});
		}
	};

	private void showAccessDialog()
	{
		// Modal key prompt; while it is open, only a matching key or cancel gets past it.
		final Dialog accessDialog = new Dialog(Telsartan.this, R.style.Theme_Transparent);
		accessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		accessDialog.setContentView(R.layout.access_key_view);

		ImageView logo = (ImageView) accessDialog.findViewById(R.id.top);
		logo.setImageResource(Utils.getLogo());

		Button ok = (Button) accessDialog.findViewById(R.id.left);
		Button cancel = (Button) accessDialog.findViewById(R.id.right);

		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String val;
				EditText keyInput = (EditText) accessDialog.findViewById(R.id.access_key);

				val = keyInput.getText().toString().trim();
				if(val.length() > 0)
				{
					// The trimmed input must equal the stored access_key exactly. An empty entry
					// gets its own toast and is never compared.
					if(preferences.getString("access_key").equals(val))
					{
						// Storing the entered key makes the check in init pass on later launches.
						preferences.setString("entered_access_key", val);
						accessDialog.dismiss();
					}
					else
						Toast.makeText(Telsartan.this, "Sorry! Invalid key", Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(Telsartan.this, "Please enter the key", Toast.LENGTH_LONG).show();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				accessDialog.dismiss();
				// Cancelling the gate closes the home screen itself.
				Telsartan.this.finish();
			}
		});

		// Back presses and outside touches cannot close it, so the two buttons are the only way
		// out.
		accessDialog.setCanceledOnTouchOutside(false);
		accessDialog.setCancelable(false);
		accessDialog.show();
	}

	private void appUpdateDialog()
	{
		// Update prompt; ok opens the store listing with the same web fallback as the notice, and
		// cancel just closes.
		final Dialog updateDialog = new Dialog(this, R.style.Theme_Transparent);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setContentView(R.layout.app_update_dialog);
		Button ok = (Button) updateDialog.findViewById(R.id.left);
		Button cancel = (Button) updateDialog.findViewById(R.id.right);

		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				}
				catch (Exception anfe)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
				// Dismissed after startActivity returns, whichever branch ran.
				updateDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDialog.dismiss();
			}
		});

		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/**
	 * The loop for tile 1; tiles 2 to 5 repeat this with their own flipper.
	 */
	private Runnable changeb1 = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					button1.showNext();
					hand.postDelayed(changeb1, 3000);
				}
			});
		}
	};

	private Runnable changeb2 = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					button2.showNext();
					hand.postDelayed(changeb2, 3000);
				}
			});
		}
	};

	private Runnable changeb3 = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					button3.showNext();
					hand.postDelayed(changeb3, 3000);
				}
			});
		}
	};

	private Runnable changeb4 = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					button4.showNext();
					hand.postDelayed(changeb4, 3000);
				}
			});
		}
	};

	private Runnable changeb5 = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable ()
			{
				@Override
				public void run()
				{
					button5.showNext();
					hand.postDelayed(changeb5, 3000);
				}
			});
		}
	};

	private void indication()
	{
		// Each marker check has its own try, so a failing query hides or skips one marker without
		// stopping the others.
		String query = null;

		try
		{
			// new1 needs a displayable row whose unlock_date equals today's yyyy-MM-dd date, and
			// Utils.isRightTime(10, 0) must also return 1.
			query = "SELECT * FROM jrticle WHERE unlock_date='"+Utils.getCurrentDate("yyyy-MM-dd")+"' AND display='true'";
			if(database.check(query) && Utils.isRightTime(10, 0) == 1)
			{
				new1.setImageResource(Utils.getNewIcon());
				new1.setVisibility(View.VISIBLE);
			}
			else
				new1.setVisibility(View.INVISIBLE);
		}
		catch(Exception e)
		{
			Log.e("Journal Indication", String.valueOf(e.getMessage()));
		}

		try
		{
			// Example: with a saved max of 40 and a database max of 42, new3 shows; after button3
			// saves 42, it hides on resume.
			if(database.getConferenceMaxId() > preferences.getInt("conference_max_id"))
			{
				new3.setImageResource(Utils.getNewIcon());
				new3.setVisibility(View.VISIBLE);
			}
			else
				new3.setVisibility(View.INVISIBLE);
		}
		catch (Exception e)
		{
			Log.e("Conference Calendar Indication", String.valueOf(e.getMessage()));
		}

		try
		{
			if(database.isTodayLiveConference())
			{
				new2.setImageResource(Utils.getNewIcon());
				new2.setVisibility(View.VISIBLE);
			}
			else
				new2.setVisibility(View.INVISIBLE);
		}
		catch (Exception e)
		{
			Log.e("Live Conference Indication", String.valueOf(e.getMessage()));
		}
	}

	private void showDisclaimerDialog()
	{
		final Dialog disclaimerDialog = new Dialog(Telsartan.this, R.style.Theme_Transparent);
		disclaimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		disclaimerDialog.setContentView(R.layout.disclaimer_popup);
		Button ok = (Button) disclaimerDialog.findViewById(R.id.ok);
		WebView webView = (WebView) disclaimerDialog.findViewById(R.id.webView);
		// Transparent background lets the dialog theme show behind the HTML text.
		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.loadData("<style>body{font-size:16px;color:#000}</style><body><p align=\"justify\">This is an independent mobile application developed by Example Apps Ltd. Although great care has been taken in compiling and checking the information given in this application, this disclaimer of liability applies to any damages or injury caused by any failure or performance, error, omission, inaccuracy, interruption or deletion to the fullest extent permissible by law.</p><p align=\"justify\">The information provided in this application is for quick reading to create awareness. For a complete and detailed information, one should go back and refer the original article.</p></body>", "text/html", "UTF-8");

		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				disclaimerDialog.dismiss();
			}
		});

		// Unlike the key gate, this dialog closes on back or an outside touch.
		disclaimerDialog.setCanceledOnTouchOutside(true);
		disclaimerDialog.setCancelable(true);
		disclaimerDialog.show();
	}
	
	@Override
	protected void onResume()
	{
		// Creates a fresh session object on each resume; onPause ends the one created here.
		statistics = new Statistics(this, preferences.getInt("register_id"));
		statistics.startSession();
		// Hides the loader left on by a tile tap once the user returns.
		dialog2.setVisibility(View.INVISIBLE);
		// Rechecks markers, so counts saved by tile taps take effect after coming back.
		indication();

		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		statistics.endSession();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the flipper loops and any launch still waiting for the loader.
		hand.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
