/*
 * Stores sessions, candidates and speeches in a local SQLite database and reads them back as bean
 * objects, along with a score total per candidate. One shared instance, obtained through
 * getInstance, wraps a SQLiteOpenHelper. That helper creates the three tables on first open and
 * drops and recreates them when the schema version changes. Every insert, update and query method
 * opens the writable database, does its work, then closes it. Speeches link to sessions and
 * candidates only through stored id strings, and getScores joins on those ids to sum speech scores
 * per candidate.
 */
package com.solrevia.prez.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrevia.prez.bean.Candidate;
import com.solrevia.prez.bean.Score;
import com.solrevia.prez.bean.Session;
import com.solrevia.prez.bean.Speech;

import java.util.ArrayList;

public class DBManager {
    /**
     * Raising this number makes onUpgrade drop all three tables on the next open, losing every
     * stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "prez.db";

    private static final String SESSION_TABLE = "session";
    private static final String SESSION_ID = "id";
    private static final String SESSION_TITLE = "title";
    private static final String SESSION_THEME = "theme";
    private static final String SESSION_DONE = "is_done";
    private static final String SESSION_SYNC = "is_sync";

    private static final String CANDIDATE_TABLE = "candidate";
    private static final String CANDIDATE_ID = "id";
    private static final String CANDIDATE_FIRSTNAME = "firstname";
    private static final String CANDIDATE_LASTNAME = "lastname";
    private static final String CANDIDATE_DESCRIPTION = "description";
    private static final String CANDIDATE_PARTY = "party";
    private static final String CANDIDATE_SLUG = "slug";
    private static final String CANDIDATE_TWITTER = "twitter";
    private static final String CANDIDATE_WIKIPEDIA = "wikipedia";
    
    private static final String SPEECH_TABLE = "speech";
    private static final String SPEECH_ID = "id";
    private static final String SPEECH_SESSION = "id_session";
    private static final String SPEECH_CANDIDATE = "id_candidate";
    private static final String SPEECH_TEXT = "text";
    private static final String SPEECH_SCORE = "score";
    
    /**
     * Created on the first getInstance call and then handed to every later caller.
     */
    private static DBManager instance = null;
    private DatabaseHelper dbHelper;

    private DBManager(Context context) {
        // The application context is kept instead of the caller's, so this long-lived helper does
        // not hold on to a shorter-lived context such as an activity.
        dbHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public static DBManager getInstance(Context context) {
        if (instance == null) {
            // Later calls skip this branch, so their context argument is ignored and the first
            // instance is returned.
            instance = new DBManager(context);
        }
        return instance;
    }
    
    /**
     * Writes each session as not done and not synced, whatever flags the bean carries, one insert
     * per session.
     */
    public void insertSessions(ArrayList<Session> sessions) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < sessions.size(); i++) {
            Session session = sessions.get(i);
            ContentValues initialValues = new ContentValues();
            initialValues.put(SESSION_ID, session.getId());
            initialValues.put(SESSION_TITLE, session.getTitle());
            initialValues.put(SESSION_THEME, session.getTheme());
            initialValues.put(SESSION_DONE, false);
            initialValues.put(SESSION_SYNC, false);
            // A session id already stored violates the primary key, so its existing row, including
            // its done and sync flags, is kept rather than reset.
            try {
                db.insert(SESSION_TABLE, null, initialValues);
            } catch (SQLiteConstraintException e) {
            }
        }
        db.close();
    }

    /**
     * Only the done and sync flags are written; title and theme stay as stored, and an id with no
     * row changes nothing.
     */
    public void updateSession(Session session) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(SESSION_DONE, session.isDone());
        initialValues.put(SESSION_SYNC, session.isSync());
        db.update(SESSION_TABLE, initialValues, SESSION_ID + "=?", new String[] {String.valueOf(session.getId())});
        db.close();
    }

    /**
     * ContentValues stores the boolean flags as 1 or 0, which is what the "=1" filter matches.
     */
    public int getSessionsDoneCount() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cur = db.query(SESSION_TABLE,
                new String[] {SESSION_ID, SESSION_TITLE, SESSION_THEME, SESSION_DONE, SESSION_SYNC},
                SESSION_DONE + "=1",
                null, null, null, null);
        // The count is taken before the cursor is closed, because a closed cursor can no longer be
        // read.
        int count = cur.getCount();
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        db.close();
        return count;
    }
    
    /**
     * Returns every stored session in whatever order SQLite yields them, since no ordering is
     * requested; an empty table gives an empty list.
     */
    public ArrayList<Session> getSessions() {
        ArrayList<Session> sessions = new ArrayList<Session>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cur = db.query(SESSION_TABLE,
                new String[] {SESSION_ID, SESSION_TITLE, SESSION_THEME, SESSION_DONE, SESSION_SYNC},
                null,
                null, null, null, null);
        // moveToFirst returns false when there are no rows, which skips the do-while so no row is
        // read from an empty cursor.
        if (cur.moveToFirst()) {
            do {
                Session session = new Session();
                session.setId(cur.getString(0));
                session.setTitle(cur.getString(1));
                session.setTheme(cur.getString(2));
                // Any nonzero stored value reads as true.
                session.setDone(cur.getInt(3) == 0 ? false : true);
                session.setSync(cur.getInt(4) == 0 ? false : true);
                sessions.add(session);
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        db.close();
        return sessions;
    }

    /**
     * Looks the session up by primary key. With no match, the returned Session is the freshly
     * constructed bean with no fields filled from the database, not null.
     */
    public Session getSession(String id) {
        Session session = new Session();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cur = db.query(SESSION_TABLE,
                new String[] {SESSION_ID, SESSION_TITLE, SESSION_THEME, SESSION_DONE, SESSION_SYNC},
                SESSION_ID + "=?",
                new String[] {String.valueOf(id)}, null, null, null);
        if (cur.moveToFirst()) {
            session.setId(cur.getString(0));
            session.setTitle(cur.getString(1));
            session.setTheme(cur.getString(2));
            session.setDone(cur.getInt(3) == 0 ? false : true);
            session.setSync(cur.getInt(4) == 0 ? false : true);
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        db.close();
        return session;
    }

    /**
     * Removes every session row but keeps the table itself.
     */
    public void deleteSessions() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(SESSION_TABLE, null, null);
    }

    /**
     * As with sessions, a candidate whose id is already present is not added, because the primary
     * key rejects it and the stored row stays.
     */
    public void insertCandidates(ArrayList<Candidate> candidates) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < candidates.size(); i++) {
            Candidate candidate = candidates.get(i);
            ContentValues initialValues = new ContentValues();
            initialValues.put(CANDIDATE_ID, candidate.getId());
            initialValues.put(CANDIDATE_FIRSTNAME, candidate.getFirstName());
            initialValues.put(CANDIDATE_LASTNAME, candidate.getLastName());
            initialValues.put(CANDIDATE_DESCRIPTION, candidate.getDescription());
            initialValues.put(CANDIDATE_PARTY, candidate.getPoliticalParty());
            initialValues.put(CANDIDATE_SLUG, candidate.getSlug());
            initialValues.put(CANDIDATE_TWITTER, candidate.getTwitter());
            initialValues.put(CANDIDATE_WIKIPEDIA, candidate.getWikipedia());
            db.insert(CANDIDATE_TABLE, null, initialValues);
        }
        db.close();
    }

    public ArrayList<Candidate> getCandidates() {
        ArrayList<Candidate> candidates = new ArrayList<Candidate>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cur = db.query(CANDIDATE_TABLE,
                new String[] {CANDIDATE_ID, CANDIDATE_FIRSTNAME, CANDIDATE_LASTNAME, CANDIDATE_DESCRIPTION, CANDIDATE_PARTY, CANDIDATE_SLUG, CANDIDATE_TWITTER, CANDIDATE_WIKIPEDIA},
                null,
                null, null, null, null);
        if (cur.moveToFirst()) {
            do {
                Candidate candidate = new Candidate();
                candidate.setId(cur.getString(0));
                candidate.setFirstName(cur.getString(1));
                candidate.setLastName(cur.getString(2));
                candidate.setDescription(cur.getString(3));
                candidate.setPoliticalParty(cur.getString(4));
                candidate.setSlug(cur.getString(5));
                candidate.setTwitter(cur.getString(6));
                candidate.setWikipedia(cur.getString(7));
                candidates.add(candidate);
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        db.close();
        return candidates;
    }

    public void deleteCandidates() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(CANDIDATE_TABLE, null, null);
    }

    /**
     * Only the ids of each speech's session and candidate are stored, not the linked beans, and
     * every speech starts at score 0.
     */
    public void insertSpeeches(ArrayList<Speech> speeches) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < speeches.size(); i++) {
            Speech speech = speeches.get(i);
            ContentValues initialValues = new ContentValues();
            initialValues.put(SPEECH_ID, speech.getId());
            initialValues.put(SPEECH_SESSION, speech.getSession().getId());
            initialValues.put(SPEECH_CANDIDATE, speech.getCandidate().getId());
            initialValues.put(SPEECH_TEXT, speech.getText());
            initialValues.put(SPEECH_SCORE, 0);
            db.insert(SPEECH_TABLE, null, initialValues);
        }
        db.close();
    }

    /**
     * Writes only the score, keyed by speech id; the text and links stay as stored.
     */
    public void updateSpeech(Speech speech) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(SPEECH_SCORE, speech.getScore());
        db.update(SPEECH_TABLE, initialValues, SPEECH_ID + "=?", new String[] {String.valueOf(speech.getId())});
        db.close();
    }
    
    /**
     * The returned speeches carry Session and Candidate beans built from their stored ids alone,
     * so callers that need titles or names have to look them up separately.
     */
    public ArrayList<Speech> getSpeeches(String id_session) {
        ArrayList<Speech> speeches = new ArrayList<Speech>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cur = db.query(SPEECH_TABLE,
                new String[] {SPEECH_ID, SPEECH_SESSION, SPEECH_CANDIDATE, SPEECH_TEXT, SPEECH_SCORE},
                SPEECH_SESSION + "=?",
                new String[] {String.valueOf(id_session)}, null, null, null);
        // An unknown session id gives an empty list.
        if (cur.moveToFirst()) {
            do {
                Speech speech = new Speech();
                speech.setId(cur.getString(0));
                speech.setSession(new Session(cur.getString(1)));
                speech.setCandidate(new Candidate(cur.getString(2)));
                speech.setText(cur.getString(3));
                speech.setScore(cur.getInt(4));
                speeches.add(speech);
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        db.close();
        return speeches;
    }

    public void deleteSpeeches() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(SPEECH_TABLE, null, null);
    }

    /**
     * Sums speech scores per candidate through an inner join on candidate id. A candidate with no
     * speeches, or a speech whose candidate id has no candidate row, yields no score row. For
     * example, two speeches scored 2 and 3 for one candidate give that candidate 5.
     */
    public ArrayList<Score> getScores() {
        ArrayList<Score> scores = new ArrayList<Score>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The candidate id needs its table prefix because both tables have an id column, while the
        // speech score and candidate columns exist only in the speech table and resolve without
        // one.
        Cursor cur = db.rawQuery("SELECT " + CANDIDATE_FIRSTNAME + ", " + CANDIDATE_LASTNAME + ", SUM(" + SPEECH_SCORE + ") FROM " + CANDIDATE_TABLE + ", " + SPEECH_TABLE + " WHERE " + CANDIDATE_TABLE + "." + CANDIDATE_ID + "=" + SPEECH_CANDIDATE + " GROUP BY " + CANDIDATE_TABLE + "." + CANDIDATE_ID, null);
        if (cur.moveToFirst()) {
            do {
                Score score = new Score();
                Candidate candidate = new Candidate();
                // The candidate beans built here carry only first and last names, not ids or other
                // details.
                candidate.setFirstName(cur.getString(0));
                candidate.setLastName(cur.getString(1));
                score.setCandidate(candidate);
                score.setScore(cur.getInt(2));
                scores.add(score);
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        db.close();
        return scores;
    }

    /**
     * The tables are created or upgraded when getWritableDatabase first opens the file, not when
     * this helper is constructed.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A BOOLEAN column takes numeric affinity in SQLite, so the flags stay as 0 or 1 and
            // are read back with getInt.
            db.execSQL("CREATE TABLE " + SESSION_TABLE + " (" + SESSION_ID + " TEXT PRIMARY KEY," + SESSION_TITLE + " TEXT," + SESSION_THEME + " TEXT," + SESSION_DONE + " BOOLEAN," + SESSION_SYNC + " BOOLEAN);");
            db.execSQL("CREATE TABLE " + CANDIDATE_TABLE + " (" + CANDIDATE_ID + " TEXT PRIMARY KEY," + CANDIDATE_FIRSTNAME + " TEXT," + CANDIDATE_LASTNAME + " TEXT," + CANDIDATE_DESCRIPTION + " TEXT," + CANDIDATE_PARTY + " TEXT," + CANDIDATE_SLUG + " TEXT," + CANDIDATE_TWITTER + " TEXT," + CANDIDATE_WIKIPEDIA + " TEXT);");
            // The speech session and candidate columns are plain text with no foreign key, so
            // nothing checks that the linked rows exist.
            db.execSQL("CREATE TABLE " + SPEECH_TABLE + " (" + SPEECH_ID + " TEXT PRIMARY KEY," + SPEECH_SESSION + " TEXT," + SPEECH_CANDIDATE + " TEXT," + SPEECH_TEXT + " TEXT," + SPEECH_SCORE + " INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All three tables are dropped whatever oldVersion and newVersion are, then recreated
            // empty, so every version change discards all stored data.
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CANDIDATE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SPEECH_TABLE);
            onCreate(db);
        }
    }
}
