/*
 * Drives the listener survey screen: it picks answers in the single-choice list, ticks and fills
 * in one multiple-choice row, submits, and waits for the success toast before reading back the
 * record stored under "surveys". The assertions fix the stored shape: single-choice answers as a
 * map from row index to the chosen text, and multiple-choice answers as question-and-option
 * entries.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.albetec.vlook.ui.ResearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The listener survey: nothing in the app starts it, the host starts it through its manifest entry. */
public class MapsResearchTest extends MapsBase {

	@Test
	public void answersAreSentToTheServer() throws Exception {
		ResearchActivity survey = Robolectric.buildActivity(ResearchActivity.class).setup().get();
		// Runs queued main-looper work so both lists have built their rows; before that,
		// getChildAt may return null.
		shadowOf(Looper.getMainLooper()).idle();
		ListView single = (ListView) survey.findViewById(R.id.research_radiogroup_listView);
		ListView multiple = (ListView) survey.findViewById(R.id.research_checkbox_listview);
		single.getChildAt(0).findViewById(R.id.research_radio0).performClick();
		// Clicking the first radio in rows 0 and 3 is what yields the stored map {0=每天, 3=清晰},
		// keyed by row index.
		single.getChildAt(3).findViewById(R.id.research_radio0).performClick();
		View sixth = multiple.getChildAt(0);
		// This row's ticked option is stored as 六:A and its typed text as 六:Advice.
		sixth.findViewById(R.id.listview_checkBox1).performClick();
		((EditText) sixth.findViewById(R.id.listview_more_answer)).setText("多播路况");

		survey.findViewById(R.id.research_submit).performClick();
		// Submission completes later, so the test polls for the toast before it reads the store.
		waitFor(() -> "提交成功！感谢您的参与。".equals(toast()));
		Map<String, Object> answers = server.store.find("surveys", null, null);
		assertEquals("{0=每天, 3=清晰}", answers.get("单选"));
		assertTrue(answers.get("多选").toString().contains("六:A=新闻节目"));
		assertTrue(answers.get("多选").toString().contains("六:Advice=多播路况"));
	}
}
