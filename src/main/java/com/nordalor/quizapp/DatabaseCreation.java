package com.nordalor.quizapp;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The question bank: table Taglines, filled from assets/taglines.tsv. Each line there holds, tab
 * separated, the question, its four options and the answer, which is the text of one option.
 */
public class DatabaseCreation extends SQLiteOpenHelper {
    private static String DB_NAME = "QuizApp.db";
    private static String QUESTIONS_FILE = "taglines.tsv";
    private final Context context;

    public DatabaseCreation(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Taglines (Question TEXT, OptionA TEXT, OptionB TEXT, OptionC TEXT, OptionD TEXT, Answer TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Fills Taglines from the questions file, unless an earlier start has filled it already. */
    public void createDataBase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (DatabaseUtils.queryNumEntries(db, "Taglines") > 0) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(QUESTIONS_FILE), "UTF-8"));
            db.beginTransaction();
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    db.execSQL("INSERT INTO Taglines VALUES (?, ?, ?, ?, ?, ?)", line.split("\t"));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                reader.close();
            }
        } finally {
            close();
        }
    }
}
