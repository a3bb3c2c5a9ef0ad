/*
 * Robolectric tests that drive QuizAppActivity the way a user would, by clicking views and then
 * draining the main looper, and then read back the text, visibility, colours, toasts and started
 * intents. They cover the start screen and banner, the list of other quiz apps, the settings menu
 * item, each quiz length, scoring with the kept highest mark, and the question bank. Every test
 * calls start first, since the helpers read the controller and activity fields that start sets.
 * The option helper reads the fragment's static correctAns, so it finds the right answer only for
 * the question shown at the moment of the call.
 */
package com.nordalor.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizAppActivityTest {
    /**
     * The four answer buttons, in the order that option searches them.
     */
    private static final int[] OPTIONS = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};
    private ActivityController<QuizAppActivity> controller;
    private QuizAppActivity activity;

    /**
     * setup takes the activity through create, start and resume. Calling start again builds a new
     * activity and replaces both fields.
     */
    private void start() {
        controller = Robolectric.buildActivity(QuizAppActivity.class).setup();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Idling the main looper runs queued work such as fragment transactions, so assertions see the
     * screen that the click leads to.
     */
    private void tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * With right true this returns the first button whose text equals correctAns; with right false
     * it returns the first button whose text differs. An AssertionError means no button matched.
     */
    private RadioButton option(boolean right) {
        for (int id : OPTIONS) {
            RadioButton button = (RadioButton) view(id);
            if (button.getText().toString().equals(QuizAppActivity.QuestAnsFragment.correctAns) == right) {
                return button;
            }
        }
        throw new AssertionError("no such option");
    }

    /**
     * Registers a package and its label with the shadow package manager. With launcher true the
     * package also gets an activity with a MAIN/LAUNCHER filter; with launcher false it has no
     * such activity.
     */
    private void installQuizApp(String packageName, String label, boolean launcher) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void startShowsStartScreenWithBannerOnEveryScreen() {
        start();
        assertTrue(view(R.id.startImage).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        AdView ad = (AdView) view(R.id.adView);
        assertTrue(ad.isShown());
        assertEquals("Ad", ad.getText().toString());

        tap(R.id.startImage);
        assertEquals("5 Questions", text(R.id.btn_5questions_select));
        assertTrue(ad.isShown());
        assertEquals("Ad", ad.getText().toString());
    }

    @Test
    public void startListsOtherQuizAppsAndLaunchesOnlyThoseThatCanStart() {
        // Three packages are installed but the list is expected to hold two, so the package
        // outside com.nordalor.quizapp is left out and the one with no launcher still appears.
        installQuizApp("com.nordalor.quizapp.capitals", "Capitals Quiz", true);
        installQuizApp("com.nordalor.quizapp.flags", "Flags Quiz", false);
        installQuizApp("com.example.other", "Other App", true);
        start();
        ListView list = (ListView) view(R.id.appslist);
        // The ListView creates no child views until it is measured and laid out, and getChildAt
        // would return null without this.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getCount());
        assertEquals("Capitals Quiz", ((TextView) list.getChildAt(0).findViewById(R.id.firstLine)).getText().toString());
        assertEquals("Flags Quiz", ((TextView) list.getChildAt(1).findViewById(R.id.firstLine)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.nordalor.quizapp.capitals", started.getComponent().getPackageName());
        // Flags Quiz has no launcher activity, so clicking it starts nothing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsItemIsConsumed() {
        start();
        // The PopupMenu only supplies an empty Menu to pass to onCreateOptionsMenu.
        Menu menu = new PopupMenu(activity, view(R.id.container)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void eachLengthButtonPlaysThatManyQuestionsToTheResult() {
        start();
        // Each pair holds a length button and the number of questions that button should give.
        int[][] lengths = {{R.id.btn_5questions_select, 5}, {R.id.btn_10_questions_select, 10}, {R.id.btn_30_questions_select, 30}};
        tap(R.id.startImage);
        for (int[] length : lengths) {
            tap(length[0]);
            Set<String> questions = new HashSet<String>();
            for (int number = 1; number <= length[1]; number++) {
                String question = text(R.id.tv_questions);
                assertTrue(question.startsWith(number + ". "));
                // Removes the number prefix, so "3. Foo" is stored as " Foo". A set of the same
                // size as the length shows that no question repeats within the round.
                questions.add(question.substring(question.indexOf(' ')));
                tap(R.id.button_skip);
            }
            assertEquals(length[1], questions.size());
            // Every question is skipped, so the attempted and skipped counts both equal the
            // length. The result shows them with a leading space.
            assertEquals(" " + length[1], text(R.id.tv_no_attempted));
            assertEquals(" " + length[1], text(R.id.tv_no_skipped));
            // Restart returns to the length buttons for the next pair.
            tap(R.id.btn_restart);
        }
    }

    @Test
    public void answersAreScoredAndTheHighestMarkIsKept() {
        start();
        tap(R.id.startImage);
        tap(R.id.btn_5questions_select);

        // Submitting with no option chosen gives only a toast, and Next stays hidden.
        tap(R.id.btn_Submit);
        assertEquals("Please Select an option to Submit", ShadowToast.getTextOfLatestToast());
        assertFalse(view(R.id.btn_next).isShown());

        RadioButton right = option(true);
        right.performClick();
        tap(R.id.btn_Submit);
        assertEquals(Color.GREEN, right.getCurrentTextColor());
        assertTrue(view(R.id.btn_next).isShown());
        assertFalse(view(R.id.btn_Submit).isShown());
        assertFalse(view(R.id.button_skip).isShown());

        tap(R.id.btn_next);
        assertTrue(text(R.id.tv_questions).startsWith("2. "));
        // The new question starts with no choice made (-1) and the earlier green text reset to
        // white.
        assertEquals(-1, ((RadioGroup) view(R.id.RadioGroup_options)).getCheckedRadioButtonId());
        assertEquals(Color.WHITE, right.getCurrentTextColor());

        RadioButton wrong = option(false);
        // This is looked up again because correctAns now belongs to question 2.
        right = option(true);
        wrong.performClick();
        tap(R.id.btn_Submit);
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertEquals(Color.GREEN, right.getCurrentTextColor());
        tap(R.id.btn_next);

        tap(R.id.button_skip);
        assertEquals("Question Skipped", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.tv_questions).startsWith("4. "));
        tap(R.id.button_skip);
        option(true).performClick();
        tap(R.id.btn_Submit);
        tap(R.id.btn_next);

        // Question 1 right, question 2 wrong, questions 3 and 4 skipped and question 5 right give
        // 5 attempted, 2 correct, 1 wrong and 2 skipped, so the highest mark is 2.
        assertEquals(" 5", text(R.id.tv_no_attempted));
        assertEquals(" 2", text(R.id.tv_no_correct));
        assertEquals(" 1", text(R.id.tv_no_wrong));
        assertEquals(" 2", text(R.id.tv_no_skipped));
        assertEquals("2", text(R.id.tv_no_highestScore));
        // When the round ends, the static cursor is already closed.
        assertTrue(QuizAppActivity.QuestAnsFragment.cursor.isClosed());

        tap(R.id.btn_restart);
        tap(R.id.btn_5questions_select);
        for (int i = 0; i < 5; i++) {
            tap(R.id.button_skip);
        }
        // A later round with 0 correct leaves the highest mark at 2, so a lower score does not
        // replace it.
        assertEquals(" 0", text(R.id.tv_no_correct));
        assertEquals("2", text(R.id.tv_no_highestScore));

        tap(R.id.btn_restart);
        tap(R.id.btn_5questions_select);
        tap(R.id.button_skip);
        Cursor cursor = QuizAppActivity.QuestAnsFragment.cursor;
        // The running fragment is found through the container it was placed in, so its database
        // can be checked after teardown.
        SQLiteDatabase db = ((QuizAppActivity.QuestAnsFragment) activity.getFragmentManager().findFragmentById(R.id.container)).db;
        // Tearing the activity down in the middle of a round must close both the question cursor
        // and the fragment's database.
        controller.pause().stop().destroy();
        assertTrue(cursor.isClosed());
        assertFalse(db.isOpen());
    }

    @Test
    public void questionBankIsFilledOnceWithEachAnswerAmongItsOptions() {
        start();
        // The second start finds the table already filled and adds no rows, so the count stays at
        // 34 instead of doubling.
        start();
        SQLiteDatabase db = new DatabaseCreation(activity).getReadableDatabase();
        assertEquals(34, DatabaseUtils.queryNumEntries(db, "Taglines"));
        // 34 distinct questions in 34 rows means no question is stored twice.
        assertEquals(34, DatabaseUtils.longForQuery(db, "SELECT COUNT(DISTINCT Question) FROM Taglines", null));
        // No row has an answer that differs from all four of its options.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Taglines", "Answer NOT IN (OptionA, OptionB, OptionC, OptionD)"));
        db.close();
    }
}
