/*
 * Robolectric tests of the journal article path: ResearchUpdate's ten journal tiles, JArticle's
 * month list with its stepping and month picker, and HtmlViewer's article page with sharing and
 * the full-article request. Articles go straight into the jrticle table with base64 author and
 * content, in the form the server sends. The new badge and star depend on the wall clock and
 * appear only from 10:00, so those assertions compare against afterTen rather than a fixed value.
 */
package com.selnelix.telsartan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.telsartan.database.Database;
import com.selnelix.telsartan.object.Journal;
import com.selnelix.telsartan.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticlesTest extends AppTest {

	private static boolean afterTen() {
		// isRightTime gives 1 once the clock is at or past the given hour and minute today.
		return Utils.isRightTime(10, 0) == 1;
	}

	private final Calendar now = Calendar.getInstance();
	/**
	 * Calendar.MONTH counts from 0, so adding 1 gives the 1-to-12 month the table stores; for
	 * example, 2 becomes 3 for March.
	 */
	private final int month = now.get(Calendar.MONTH) + 1, year = now.get(Calendar.YEAR);
	/**
	 * yyyy-MM-dd is the form unlock_date is stored in, so an article passed today counts as
	 * unlocked today.
	 */
	private final String today = Utils.getCurrentDate("yyyy-MM-dd");

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private void article(int id, int jid, String title, int month, int year, String display, String unlockDate) {
		// read, display, month and year go in as quoted text such as 'false' or '3'; unlock_time
		// is always 10:00 here, the same hour afterTen checks.
		new Database(app()).insert("INSERT INTO jrticle(id, jid, title, author, content, month, year, read, display, unlock_date, unlock_time) VALUES("
				+ id + ", '" + jid + "', '" + title + "', '" + b64("<i>Dr. Müller</i>") + "', '" + b64("<h3>Telsartan trial</h3><p>Blood pressure fell.</p>")
				+ "', '" + month + "', '" + year + "', 'false', '" + display + "', '" + unlockDate + "', '10:00')");
	}

	private String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.text1)).getText().toString();
	}

	private static boolean bold(View row) {
		TextView title = row.findViewById(R.id.text1);
		Typeface face = title.getTypeface();
		// Bold may come from the typeface style or from fake bold on the paint, so either counts.
		return face != null && (face.getStyle() & Typeface.BOLD) != 0 || title.getPaint().isFakeBoldText();
	}

	private View row(ListView list, int position) {
		// Builds a fresh row from the adapter on each call, passing no view to recycle.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void journalTilesOpenTheirMonthAndTodaysJournalHasABadge() {
		registeredBehindGate();
		// An article for journal 3 unlocked today gives tile 3 a badge after 10:00; journal 1 has
		// none.
		article(1, 3, "Today", month, year, "true", today);
		ResearchUpdate research = start(ResearchUpdate.class);
		assertEquals(afterTen(), ((ImageView) research.findViewById(R.id.newb3)).getDrawable() != null);
		assertNull(((ImageView) research.findViewById(R.id.newb1)).getDrawable());
		int[] tiles = { R.id.ju1, R.id.ju2, R.id.ju3, R.id.ju4, R.id.ju5, R.id.ju6, R.id.ju7, R.id.ju8, R.id.ju9, R.id.ju10 };
		for (int i = 0; i < tiles.length; i++) {
			research.findViewById(tiles[i]).performClick();
			// Tile i sets the static Journal.jId to i+1 before starting JArticle.
			assertEquals(String.valueOf(i + 1), Journal.jId);
			assertEquals(JArticle.class.getName(), shadowOf(research).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void monthListShowsDisplayedArticlesStepsMonthsAndOpensARow() {
		registeredBehindGate();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		int lastMonth = last.get(Calendar.MONTH) + 1, lastYear = last.get(Calendar.YEAR);
		article(11, 4, "First", month, year, "false", today);
		article(12, 4, "Second", month, year, "false", "2000-01-01");
		article(13, 4, "Locked", month, year, "false", "2000-01-01");
		article(14, 4, "Unlocked", month, year, "true", "2000-01-01");
		article(15, 5, "Other journal", month, year, "true", today);
		article(21, 4, "Last month", lastMonth, lastYear, "false", "2000-01-01");
		// Second and Locked differ only in this read flag, and only Second is listed. First is
		// listed with display false and an unlock date of today. Other journal and Last month are
		// left out by journal and by month.
		new Database(app()).update("UPDATE jrticle SET read='true' WHERE id=12");
		Journal.jId = "4";
		JArticle screen = start(JArticle.class);
		ListView list = screen.findViewById(R.id.listView);
		TextView heading = screen.findViewById(R.id.heading);
		assertEquals(Utils.getMonthName(month) + ", " + year, heading.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("First", title(list, 0));
		assertEquals("Second", title(list, 1));
		assertEquals("Unlocked", title(list, 2));
		// Unread First is bold; read Second is not.
		assertTrue(bold(row(list, 0)));
		assertFalse(bold(row(list, 1)));
		assertEquals("Dr. Müller", ((TextView) row(list, 0).findViewById(R.id.text2)).getText().toString());
		// Only the article unlocked today gets a star, and only from 10:00.
		assertEquals(afterTen() ? View.VISIBLE : View.INVISIBLE, row(list, 0).findViewById(R.id.starImage).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.starImage).getVisibility());
		// The screen opens on the current month and offers no step past it.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.next_month).getVisibility());

		screen.findViewById(R.id.previous_month).performClick();
		assertEquals(Utils.getMonthName(lastMonth) + ", " + lastYear, heading.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.next_month).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Last month", title(list, 0));
		screen.findViewById(R.id.next_month).performClick();
		assertEquals(Utils.getMonthName(month) + ", " + year, heading.getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.next_month).getVisibility());

		// Row 2 is Unlocked, id 14; htmlType 5 is the article page, with the id passed as text.
		list.performItemClick(row(list, 2), 2, 2);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(HtmlViewer.class.getName(), open.getComponent().getClassName());
		assertEquals(5, open.getIntExtra("htmlType", -1));
		assertEquals("14", open.getStringExtra("id"));
	}

	@Test
	public void monthPickerShowsTheHeadingsMonthAndListsThePickedMonth() {
		registeredBehindGate();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		article(21, 4, "Last month", last.get(Calendar.MONTH) + 1, last.get(Calendar.YEAR), "false", "2000-01-01");
		Journal.jId = "4";
		JArticle screen = start(JArticle.class);
		ListView list = screen.findViewById(R.id.listView);
		// Only last month has an article, so the current month starts empty.
		assertEquals(0, list.getAdapter().getCount());
		screen.findViewById(R.id.sub_heading).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so the current month shows as month - 1.
		assertEquals(month - 1, picker.getDatePicker().getMonth());
		assertEquals(year, picker.getDatePicker().getYear());
		picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any main-looper work queued by the button run before checking.
		idle();
		assertEquals(Utils.getMonthName(last.get(Calendar.MONTH) + 1) + ", " + last.get(Calendar.YEAR),
				((TextView) screen.findViewById(R.id.heading)).getText().toString());
		assertEquals("Last month", title(list, 0));
	}

	@Test
	public void articleShowsDecodedContentMarksReadSharesAndRequestsTheFullArticle() {
		registeredBehindGate();
		article(31, 2, "ARB outcomes", 3, 2024, "true", "2024-03-05");
		Intent intent = new Intent(app(), HtmlViewer.class).putExtra("htmlType", 5).putExtra("id", "31");
		HtmlViewer viewer = start(HtmlViewer.class, intent);
		// jid 2 gives the heading Journal 2 through getJournalHeading.
		assertEquals("Journal 2", ((TextView) viewer.findViewById(R.id.heading)).getText().toString());
		WebView web = viewer.findViewById(R.id.webView);
		// The WebView receives the base64-decoded content, not the stored text.
		assertEquals("<h3>Telsartan trial</h3><p>Blood pressure fell.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(new Database(app()).check("SELECT * FROM jrticle WHERE id=31 AND read='true'"));

		viewer.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Blood pressure fell."));
		// The shared text carries the article's words without its HTML tags, plus the sponsor
		// line.
		assertFalse(text, text.contains("<p>"));
		assertTrue(text, text.contains("Brought to you by Northwind Pharma"));

		viewer.findViewById(R.id.rfa).performClick();
		chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Month 3 and year 2024 of the row become March 2024 in the subject.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("March 2024"));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Journal 2 : ARB outcomes"));
		assertTrue(body, body.contains("Dr. Müller"));
		assertLogoStopsWhenClosed(viewer);
	}

	@Test
	public void articleWithoutIdOrWithdrawnShowsNoData() {
		// No id extra at all; the next start uses an id with no row.
		start(HtmlViewer.class, new Intent(app(), HtmlViewer.class).putExtra("htmlType", 5));
		assertEquals("No Data", ShadowToast.getTextOfLatestToast());
		// Cleared so the next check sees a toast from the second screen, not the one left from the
		// first.
		ShadowToast.reset();
		start(HtmlViewer.class, new Intent(app(), HtmlViewer.class).putExtra("htmlType", 5).putExtra("id", "999"));
		assertEquals("No Data", ShadowToast.getTextOfLatestToast());
	}
}
