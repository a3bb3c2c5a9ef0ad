/*
 * Runs a quiz inside one fragment container. The fragments replace one another in this order: a
 * start screen listing other installed apps whose package begins with FILTER_LABEL, a picker for
 * 5, 10 or 30 questions, a quiz screen reading random rows from the Taglines table, then a result
 * screen. onCreate calls DatabaseCreation.createDataBase before any fragment queries it, and
 * stores the application context and this activity in static fields that the start fragment reads.
 * Fragments pass counts forward only through argument Bundles, and the best score is kept in the
 * "HighestMark" shared preferences.
 */
package com.nordalor.quizapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QuizAppActivity extends Activity {
    /**
     * Package-name prefix that listApplications matches case-sensitively; a package passes only if
     * its name starts with this text.
     */
    private static String FILTER_LABEL = "com.nordalor.quizapp";
    /**
     * Assigned in onCreate and read by PlaceholderFragment.onCreateView, so that fragment must
     * build its view after onCreate has run; a recreated activity overwrites both statics.
     */
    private static Context ctx = null;
    private static Activity activity = null;
    private static String TAG = "QuizAppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_app);
        // Fixing portrait means a rotation causes no configuration change, so the quiz fragment's
        // views, cursor and database are not rebuilt mid-quiz.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ctx = getApplicationContext();
        activity = this;
        DatabaseCreation dbCreation = new DatabaseCreation(getApplicationContext());
        // An IOException is only printed and startup continues, so later queries run against
        // whatever getReadableDatabase opens.
        try {
            dbCreation.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On recreation the FragmentManager restores the previous fragment itself, so adding only
        // on first launch avoids stacking a second start screen on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }

    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_quiz_app,
                    container, false);
            ImageView startImage = rootView.findViewById(R.id.startImage);
            // Tapping the start image swaps in the question-count picker; replace is not added to
            // the back stack, so Back leaves the activity instead of returning here.
            startImage.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment taglines = new TagLinesFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container,taglines).commit();
                }
            });
            ListView listView = rootView.findViewById(R.id.appslist);
            // The list is built once per view creation from listApplications, so apps installed
            // while this view exists do not appear until it is recreated.
            MySimpleArrayAdapter mySimpleArr = new MySimpleArrayAdapter(ctx,listApplications(),activity.getPackageManager());
            listView.setAdapter(mySimpleArr);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    System.err.println(adapterView.getItemAtPosition(position));
                    // The cast holds because the adapter is backed by the ApplicationInfo array
                    // from listApplications.
                    ApplicationInfo app = (ApplicationInfo) adapterView.getItemAtPosition(position);
                    Intent intent =activity.getPackageManager().getLaunchIntentForPackage(app.packageName);
                    // Apps without a launcher activity have no launch intent
                    if (intent == null) {
                        return;
                    }
                    // Only an intent that resolves to an activity with MATCH_DEFAULT_ONLY is
                    // started; otherwise the tap does nothing.
                    ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(resolveInfo != null) {
                        startActivity(intent);
                    }
                }
            });
            return rootView;
        }

        /**
         * Inner, non-static class, so it can only be created from a PlaceholderFragment instance;
         * it renders each ApplicationInfo as a label, description and icon row.
         */
        public class MySimpleArrayAdapter extends ArrayAdapter<ApplicationInfo> {
            private PackageManager pm = null;
            private final Context context;
            private final ApplicationInfo[] values;

            public MySimpleArrayAdapter(Context context, ApplicationInfo[] values,PackageManager pm) {
                super(context, R.layout.appslist, values);
                this.context = context;
                this.values = values;
                this.pm = pm;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every call inflates a fresh row, including rows
                // scrolled back into view.
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.appslist, parent, false);
                TextView tvFirstLine = rowView.findViewById(R.id.firstLine);
                TextView tvSecondLine = rowView.findViewById(R.id.secondLine);
                ImageView imageView = rowView.findViewById(R.id.icon);
                tvFirstLine.setText(pm.getApplicationLabel(values[position]));
                // loadDescription returns null for apps without a description, which the TextView
                // shows as empty text.
                tvSecondLine.setText(values[position].loadDescription(pm));
                imageView.setImageDrawable(pm.getApplicationIcon(values[position]));
                return rowView;
            }
        }

        /**
         * Filters the installed-app list down to other apps sharing the FILTER_LABEL prefix and
         * copies them into an array for the adapter; with no matches it returns a zero-length
         * array and the list shows no rows.
         */
        public ApplicationInfo[] listApplications() {
            List<ApplicationInfo> apps = getActivity().getPackageManager().getInstalledApplications(0);
            List<ApplicationInfo> installedApps = new ArrayList<ApplicationInfo>();
            System.err.println("PACKAGE NAME : " + getActivity().getPackageName());
            for (ApplicationInfo app : apps) {
                // A package is kept when it matches the prefix, is not this app, and is either an
                // updated system app or not a system app at all; a preinstalled system app with
                // the prefix that was never updated fails both branches. The own-package test
                // ignores case while the prefix test does not.
                if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 && app.packageName.startsWith(FILTER_LABEL) && !app.packageName.equalsIgnoreCase(getActivity().getPackageName())) {
                    installedApps.add(app);
                } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && app.packageName.startsWith(FILTER_LABEL) && !app.packageName.equalsIgnoreCase(getActivity().getPackageName())) {
                    installedApps.add(app);
                }
            }
            // Copies the list element by element in its original order, so the array has exactly
            // installedApps.size() entries.
            ApplicationInfo[] appsInfo = new ApplicationInfo[installedApps.size()];
            int index = 0;
            for(ApplicationInfo installedApp:installedApps){
                appsInfo[index++] = installedApp;
            }
            return appsInfo;
        }
    }
    public static class TagLinesFragment extends Fragment {
        /**
         * Each of the three buttons starts a quiz with its count stored under "buttonValue", which
         * QuestAnsFragment.onCreate reads back.
         */
        Button btn05Q,btn10Q,btn30Q;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_questions,container,false);
            btn05Q = rootView.findViewById(R.id.btn_5questions_select);
            btn05Q.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle buttonArg = new Bundle();
                    buttonArg.putInt("buttonValue",5);
                    Fragment questAns = new QuestAnsFragment();
                    questAns.setArguments(buttonArg);
                    getFragmentManager().beginTransaction().replace(R.id.container,questAns).commit();
                }
            });
            btn10Q = rootView.findViewById(R.id.btn_10_questions_select);
             btn10Q.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle buttonArg = new Bundle();
                    buttonArg.putInt("buttonValue",10);
                    Fragment questAns = new QuestAnsFragment();
                    questAns.setArguments(buttonArg);
                    getFragmentManager().beginTransaction().replace(R.id.container,questAns).commit();
                }
            });
            btn30Q = rootView.findViewById(R.id.btn_30_questions_select);
            btn30Q.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle buttonArg = new Bundle();
                    buttonArg.putInt("buttonValue",30);
                    Fragment questAns = new QuestAnsFragment();
                    questAns.setArguments(buttonArg);
                    getFragmentManager().beginTransaction().replace(R.id.container,questAns).commit();
                }
            });
            return rootView;
        }
    }
    public static class QuestAnsFragment extends Fragment{
        /**
         * These fields are static so the static displayNextQuestion can reach them; they hold the
         * views and cursor of the most recently created quiz view.
         */
        static RadioGroup radioGroup_Options;
        static RadioButton selectedOption, rbtnA, rbtnB, rbtnC, rbtnD;
        static TextView tv_question;
        static Cursor cursor;
        static String correctAns, OptionA, OptionB, OptionC, OptionD;
        static Button btn_skip,btn_next,btn_submit;
        /**
         * Opened in onCreateView and closed either when the last question is passed or in
         * onDestroyView, whichever comes first.
         */
        SQLiteDatabase db;
        String quesQuery;
        int noQues=5;
        String TABLE_NAME="Taglines";
        /**
         * Static question number shown before each question's text; reset to 1 in onCreate so a
         * new quiz does not continue the previous numbering.
         */
        static int index = 1;
        /**
         * Per-quiz tallies that feed the result Bundle; Mark also decides whether the stored best
         * score is replaced.
         */
        int Mark=0,Wrong=0,Skip=0;

        @Override
        public void onCreate(Bundle savedInstances){
            super.onCreate(savedInstances);
            // The count falls back to 5 only when there is no arguments Bundle at all.
            noQues = (getArguments()!=null)?getArguments().getInt("buttonValue"):5;
            index = 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView =inflater.inflate(R.layout.fragment_quest_ans,container,false);
            tv_question = rootView.findViewById(R.id.tv_questions);
            btn_skip = rootView.findViewById(R.id.button_skip);
            btn_skip.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Counts the skip before moving on, so skipping the last question is still
                    // included in the result.
                    Skip++;
                    Toast.makeText(getActivity().getApplicationContext(), "Question Skipped", Toast.LENGTH_SHORT).show();
                    // When moveToNext fails there are no rows left, so the database is closed, the
                    // best score is updated, and the result screen receives the totals. "total" is
                    // the requested count noQues, not the number of rows the query returned.
                    if (cursor.moveToNext()) {
                        displayNextQuestion();
                    } else {
                        db.close();
                        updateHighestMark(Mark);
                        Bundle resultArg = new Bundle();
                        resultArg.putInt("total", noQues);
                        resultArg.putInt("correct", Mark);
                        resultArg.putInt("wrong", Wrong);
                        resultArg.putInt("skipped", Skip);
                        Fragment resultFrag = new ResultFragment();
                        resultFrag.setArguments(resultArg);
                        getFragmentManager().beginTransaction().replace(R.id.container,resultFrag).commit();
                    }
                }
            });
            btn_next = rootView.findViewById(R.id.btn_next);
            btn_next.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next is visible only after a submit, so it advances without changing any
                    // tally; its finishing path matches Skip's.
                    if (cursor.moveToNext()) {
                        displayNextQuestion();
                    } else {
                        db.close();
                        updateHighestMark(Mark);
                        Bundle resultArg = new Bundle();
                        resultArg.putInt("total", noQues);
                        resultArg.putInt("correct", Mark);
                        resultArg.putInt("wrong", Wrong);
                        resultArg.putInt("skipped", Skip);
                        Fragment resultFrag = new ResultFragment();
                        resultFrag.setArguments(resultArg);
                        getFragmentManager().beginTransaction().replace(R.id.container,resultFrag).commit();
                    }
                }
            });
            btn_submit = rootView.findViewById(R.id.btn_Submit);
            btn_submit.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, which the
                    // negative test catches.
                    int selId = radioGroup_Options.getCheckedRadioButtonId();
                    if (selId < 0) {
                        Toast.makeText(getActivity().getApplicationContext(),"Please Select an option to Submit", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedOption = rootView.findViewById(selId);
                        String selectedText = selectedOption.getText().toString();
                        // The answer is compared with exact, case-sensitive equals, while
                        // displayCorrectAns matches ignoring case; an option differing from
                        // correctAns only in case is scored wrong but still shown in green.
                        if (selectedText.equals(correctAns)) {
                            selectedOption.setTextColor(Color.GREEN);
                            Mark++;
                            Log.d("Testing", "Color Set To Green");
                        } else {
                            Wrong++;
                            selectedOption.setTextColor(Color.RED);
                            displayCorrectAns(correctAns);
                            Log.d("Testing", "Color Set To Red");
                        }
                        // Hiding Submit and Skip after one answer ensures each question is scored
                        // exactly once; displayNextQuestion restores them.
                        btn_next.setVisibility(Button.VISIBLE);
                        btn_submit.setVisibility(Button.GONE);
                        btn_skip.setVisibility(Button.GONE);
                    }
                }
            });
            radioGroup_Options = rootView.findViewById(R.id.RadioGroup_options);
            rbtnA = rootView.findViewById(R.id.radioButton1);
            rbtnB = rootView.findViewById(R.id.radioButton2);
            rbtnC = rootView.findViewById(R.id.radioButton3);
            rbtnD = rootView.findViewById(R.id.radioButton4);
            // All three branches build the same statement with LIMIT noQues; for example 10 gives
            // "SELECT * FROM Taglines ORDER BY RANDOM() LIMIT 10", a fresh random set each quiz.
            if(noQues == 5)quesQuery = "SELECT * FROM "+TABLE_NAME+" ORDER BY RANDOM() LIMIT "+noQues;
            else if(noQues == 10)quesQuery = "SELECT * FROM "+TABLE_NAME+" ORDER BY RANDOM() LIMIT "+noQues;
            else if(noQues == 30)quesQuery = "SELECT * FROM "+TABLE_NAME+" ORDER BY RANDOM() LIMIT "+noQues;
            DatabaseCreation dbCreation = new DatabaseCreation(getActivity().getApplicationContext());
            db = dbCreation.getReadableDatabase();
            // The cursor stays open across button clicks, because Skip and Next move it forward
            // one row at a time.
            cursor =db.rawQuery(quesQuery,null);
            cursor.moveToFirst();
            // Columns are read by position: 0 is the question, 1 to 4 the options, 5 the correct
            // answer text, so they depend on the table's column order under SELECT *.
            tv_question.setText(index+". "+cursor.getString(0));
            OptionA = cursor.getString(1);
            OptionB= cursor.getString(2);
            OptionC = cursor.getString(3);
            OptionD = cursor.getString(4);
            correctAns = cursor.getString(5);
            rbtnA.setText(OptionA);
            rbtnB.setText(OptionB);
            rbtnC.setText(OptionC);
            rbtnD.setText(OptionD);
            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Leaving before the last question still releases the cursor and the database.
            cursor.close();
            // The last-question path may already have closed the database, so it is closed here
            // only when still open.
            if (db.isOpen()) {
                db.close();
            }
            super.onDestroyView();
        }
        /**
         * Expects the cursor to be already moved onto the next row. It advances the number, clears
         * the selection, resets the colours Submit set, loads the row, and restores Skip and
         * Submit in place of Next.
         */
        protected static void displayNextQuestion(){
            index++;
            radioGroup_Options.clearCheck();
            rbtnA.setTextColor(Color.WHITE);
            rbtnB.setTextColor(Color.WHITE);
            rbtnC.setTextColor(Color.WHITE);
            rbtnD.setTextColor(Color.WHITE);
            tv_question.setText(index+". "+cursor.getString(0));
            OptionA = cursor.getString(1);
            OptionB= cursor.getString(2);
            OptionC = cursor.getString(3);
            OptionD = cursor.getString(4);
            correctAns = cursor.getString(5);
            rbtnA.setText(OptionA);
            rbtnB.setText(OptionB);
            rbtnC.setText(OptionC);
            rbtnD.setText(OptionD);
            btn_skip.setVisibility(Button.VISIBLE);
            btn_submit.setVisibility(Button.VISIBLE);
            btn_next.setVisibility(Button.GONE);
        }
        /**
         * Greens only the first option whose text equals the answer ignoring case; if none match,
         * no option is highlighted.
         */
        protected void displayCorrectAns(String ans){
            if(ans.equalsIgnoreCase(rbtnA.getText().toString())){
                rbtnA.setTextColor(Color.GREEN);
            }else if(ans.equalsIgnoreCase(rbtnB.getText().toString())){
                rbtnB.setTextColor(Color.GREEN);
            }else if(ans.equalsIgnoreCase(rbtnC.getText().toString())){
                rbtnC.setTextColor(Color.GREEN);
            }else if(ans.equalsIgnoreCase(rbtnD.getText().toString())){
                rbtnD.setTextColor(Color.GREEN);
            }
        }
        /**
         * Writes only when the score is strictly higher than the stored value, which defaults to
         * 0; with 7 stored, a mark of 7 leaves it and 8 replaces it. commit writes synchronously,
         * so the result screen created next reads the new value.
         */
        protected void updateHighestMark(int mark){
            if(mark > getActivity().getSharedPreferences("HighestMark",MODE_PRIVATE).getInt("Value",0)){
                getActivity().getSharedPreferences("HighestMark",MODE_PRIVATE).edit().putInt("Value",mark).commit();
            }
        }
    }
    /**
     * Displays the four counts sent by QuestAnsFragment and the stored best score; without
     * arguments the labels keep their layout text.
     */
    public static class ResultFragment extends Fragment{
        TextView tvTotal,tvCorrect,tvWrong,tvSkipped,tvHighest;
        Button btnRestart,btnLeaderBoard;
        int nTotal,nCorrect,nWrong,nSkip;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_result,container,false);
            tvTotal = rootView.findViewById(R.id.tv_no_attempted);
            tvCorrect = rootView.findViewById(R.id.tv_no_correct);
            tvWrong = rootView.findViewById(R.id.tv_no_wrong);
            tvSkipped = rootView.findViewById(R.id.tv_no_skipped);
            tvHighest = rootView.findViewById(R.id.tv_no_highestScore);
            btnRestart =rootView.findViewById(R.id.btn_restart);
            btnLeaderBoard = rootView.findViewById(R.id.btn_leaderboard);
            Bundle resultArg = getArguments();
            if(resultArg != null){
                // A missing key reads as 0 rather than failing.
                nTotal = resultArg.getInt("total",0);
                nCorrect = resultArg.getInt("correct",0);
                nWrong = resultArg.getInt("wrong",0);
                nSkip = resultArg.getInt("skipped",0);
                tvTotal.setText(" "+nTotal);
                tvCorrect.setText(" "+nCorrect);
                tvWrong.setText(" "+nWrong);
                tvSkipped.setText(" "+nSkip);
                tvHighest.setText(""+(getActivity().getSharedPreferences("HighestMark",MODE_PRIVATE).getInt("Value",0)));
            }
            // Restart returns to the question-count picker, not to the start screen with the app
            // list.
            btnRestart.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment taglinesFrag = new TagLinesFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container,taglinesFrag).commit();
                }
            });
            return rootView;
        }
    }
    /**
     * Loads a banner ad into its layout and forwards the fragment's pause, resume and destroy
     * callbacks to the AdView.
     */
    public static class AdFragment extends Fragment {
        private AdView mAdView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ad, container, false);
        }

        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
            // The lookup runs here rather than in onCreateView because getView only returns the
            // inflated layout after onCreateView has finished.
            mAdView = getView().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        /** Called when leaving the activity */
        @Override
        public void onPause() {
            // The null checks cover callbacks that run before onActivityCreated has assigned
            // mAdView.
            if (mAdView != null) {
                mAdView.pause();
            }
            super.onPause();
        }

        /** Called when returning to the activity */
        @Override
        public void onResume() {
            super.onResume();
            if (mAdView != null) {
                mAdView.resume();
            }
        }

        /** Called before the activity is destroyed */
        @Override
        public void onDestroy() {
            if (mAdView != null) {
                mAdView.destroy();
            }
            super.onDestroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.quiz_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; returning true marks the click as
            // handled.
            return true;
        }

        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
