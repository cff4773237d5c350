/*
 * Keeps the signed-in account in a local SQLite table named user and reads it back as a User.
 * Every update and delete targets the whole table with no where clause, and the readers take only
 * the first row, so the table is used as holding one account. validate stores the login response
 * in preferences and inserts it, the update methods patch it, and logout empties it. Each method
 * opens through the overridden getWritableDatabase and ends with close, so the shared counter
 * opens and closes the connection in matched pairs.
 */
package com.solletra.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

@SuppressWarnings("StatementWithEmptyBody")
public class UserData extends SQLiteOpenHelper {

    /**
     * Delimiter for flattening badge arrays into one text column; split treats it as a regex, and
     * it has no metacharacters, so it matches literally.
     */
    private static String strSeparator = "__,__";
    /**
     * Counts outstanding open calls so close only shuts the helper when the last caller finishes,
     * letting overlapping callers keep using the connection.
     */
    private final AtomicInteger openedConnections = new AtomicInteger(0);

    public UserData(Context context) {
        // Schema version 26; raising it runs onUpgrade, which discards the stored account.
        super(context, "user.db", null, 26);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The follower counts and badge columns have defaults, so rows inserted by saveUser, which
        // never sets them, read back as 0 and empty strings rather than null.
        String query = "create table if not exists user(" +
                "_id integer primary key autoincrement, " +
                " email text, " +
                " accountType text, " +
                " hash text, " +
                " fullname text, " +
                " moreEmail text, " +
                " birthday text, " +
                " city text, " +
                " country text, " +
                " mobileNumber text, " +
                " about text, " +
                " idUser integer, " +
                " isAnonymous boolean, "+
                "username text, avatar text, wallpaper text, type text, password text, idInbox text, " +
                "location text, stars text, " +
                "numberOfFollowers int default 0, numberOfFollowing int default 0, " +
                "followersBadge text default '', followingBadge text default '');";
        database.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Timber.w("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // There is no migration: the table is dropped and recreated, so the stored account is lost
        // on any version change.
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }


    /**
     * Writes a new row from the login response; birthday, password, follower counts and badges are
     * not set here, so they keep their column defaults until updateUser runs.
     */
    public void saveUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("email", user.getEmail());
        values.put("hash", user.getHash());
        values.put("fullname", user.getFullName());
        values.put("moreEmail", user.getMoreEmail());
        values.put("city",user.getCity());
        values.put("country",user.getCountry());
        values.put("mobileNumber",user.getMobileNumber());
        values.put("about",user.getAbout());
        values.put("idUser",user.getIdUser());
        values.put("isAnonymous",user.isAnonymous());
        values.put("username",user.getUsername());
        values.put("accountType", user.getAccountType());
        values.put("avatar", user.getAvatar());
        values.put("location", user.getLocation());
        values.put("type", user.getType());
        values.put("idInbox", user.getIdInbox());
        values.put("wallpaper", user.getWallpaper());
        values.put("stars", user.getStars());

        db.insert("user", null, values);

        close();
    }

    public void updateUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("email", user.getEmail());
        values.put("hash", user.getHash());
        values.put("fullname", user.getFullName());
        values.put("moreEmail", user.getMoreEmail());
        values.put("city",user.getCity());
        values.put("country",user.getCountry());
        values.put("location",user.getLocation());
        values.put("mobileNumber",user.getMobileNumber());
        values.put("about",user.getAbout());
        values.put("idUser",user.getIdUser());
        values.put("isAnonymous",user.isAnonymous());
        values.put("username",user.getUsername());
        values.put("accountType",user.getAccountType());
        values.put("avatar", user.getAvatar());
        values.put("type", user.getType());
        values.put("idInbox", user.getIdInbox());
        values.put("wallpaper", user.getWallpaper());
        values.put("numberOfFollowers", user.getFollowersCount());
        values.put("numberOfFollowing", user.getFollowsCount());
        values.put("followersBadge", convertArrayToString(user.getFollowersBadges()));
        values.put("followingBadge", convertArrayToString(user.getFollowingBadges()));
        values.put("stars", user.getStars());

        // A null where clause rewrites every row, matching the single-account use of the table.
        db.update("user", values, null, null);

        close();
    }

    /**
     * Puts strSeparator between elements and none after the last: {"a","b"} gives "a__,__b"; a
     * null or empty array gives "".
     */
    private static String convertArrayToString(String[] array){
        StringBuilder str = new StringBuilder("");
        if(array == null) return str.toString();
        // Iterating through the array
        for (int i = 0, length = array.length; i < length; i++) {
            str.append(array[i]);
            // Check if the value is not the last of array
            // then append the separator defined earlier
            if (i < array.length - 1) {
                str.append(strSeparator);
            }
        }
        return str.toString();
    }

    private static String[] convertStringToArray(String str){
        // Reverses convertArrayToString with String.split, which drops trailing empty pieces; an
        // empty column value yields a one-element array holding "", not an empty array.
        return str.split(strSeparator);
    }

    public String getHash() {
        String res = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // Reads the hash of the first row, or returns null when the table is empty.
        Cursor c = db.rawQuery("select hash from user", null);
        if(c.getCount() > 0) {
            c.moveToFirst();
            res = c.getString(0);
        }

        c.close();
        close();

        return res;
    }

    public synchronized User getUser() {
        User res = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // Two entries pack several columns ("wallpaper, hash" and "followingBadge, location,
        // stars") because the query joins the strings with commas, so the cursor has 23 columns
        // and the indexes below run 0 to 22 in listed order; editing this array shifts every later
        // index.
        Cursor c = db.query("user", new String[]{"email","fullname","moreEmail","birthday","city",
                "country","mobileNumber","about","idUser","isAnonymous","username",
                "accountType", "avatar", "type","numberOfFollowers","numberOfFollowing",
                "idInbox", "wallpaper, hash", "followersBadge", "followingBadge, location, stars"},null,null,null,null,null);
        if(c.getCount() > 0) {
            c.moveToFirst();

            res = new User();
            res.setEmail(c.getString(0));
            res.setFullName(c.getString(1));
            res.setMoreEmail(c.getString(2));
            res.setBirthday(c.getString(3));
            res.setCity(c.getString(4));
            res.setCountry(c.getString(5));
            res.setMobileNumber(c.getString(6));
            res.setAbout(c.getString(7));
            res.setIdUser(c.getLong(8));
            // isAnonymous was stored from a Java boolean as 1 or 0, so any positive value reads as
            // true.
            res.setAnonymous(c.getInt(9) > 0);
            res.setUsername(c.getString(10));
            res.setAccountType(c.getString(11));
            res.setAvatar(c.getString(12));
            res.setType(c.getString(13));
            res.setFollowersCount(c.getInt(14));
            res.setFollowsCount(c.getInt(15));
            res.setIdInbox(c.getString(16));
            res.setWallpaper(c.getString(17));
            res.setHash(c.getString(18));
            // Badge columns are never null through this class: saveUser leaves the '' default and
            // updateUser writes "" for a null array.
            res.setFollowersBadges(convertStringToArray(c.getString(19)));
            res.setFollowingBadges(convertStringToArray(c.getString(20)));
            res.setLocation(c.getString(21));
            res.setStars(c.getString(22));
        }

        c.close();
        close();

        return res;
    }

    public void logout() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row, after which getUser returns null, getHash returns null and getUserId
        // returns 0.
        db.delete("user", null, null);
        close();
    }

    public void update(String email, String fullname, String username, String moreEmail, String city, String country,
                       String mobileNumber, String about,boolean isAnonymous) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("fullname", fullname);
        values.put("moreEmail", moreEmail);
        values.put("city",city);
        values.put("country",country);
        // location is rebuilt from the parts: city "Lyon" and country "France" give "Lyon,
        // France".
        values.put("location",city+", "+country);
        values.put("mobileNumber",mobileNumber);
        values.put("about",about);
        values.put("isAnonymous",isAnonymous);
        values.put("username",username);
        db.update("user", values, null, null);

        close();
    }

    public void updateAvatar(String avatar) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("avatar", avatar);

        db.update("user", values, null, null);

        close();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Each open is counted, and callers must balance it with one close.
        openedConnections.incrementAndGet();
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        openedConnections.incrementAndGet();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Only the call that brings the count to zero closes the helper; two opens then one close
        // leave the count at 1 and the database open.
        if (openedConnections.decrementAndGet() == 0) {
            super.close();
        }
    }

    public synchronized long getUserId() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.query("user", new String[]{"idUser","isAnonymous"},null,null,null,null,null);

        // 0 is returned both for an empty table and for an anonymous account; validate also treats
        // id 0 as no user.
        long id = 0;

        if(c.getCount() > 0) {
            c.moveToFirst();

            if(c.getInt(1) > 0) {
                // anonymous users report id 0
            } else {
                id = c.getLong(0);
            }
        }

        c.close();
        close();

        return id;
    }

    public boolean validate(Context context, User result) {
        if (result.getIdUser() == 0 || context == null) return false;

        // Writes into the same USER preferences from which UserActivity.getToken reads TOKEN;
        // apply commits asynchronously, while saveUser's insert completes before validate returns.
        SharedPreferences sharedPref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString("TOKEN", result.getHash());
        edit.putString("INBOX", result.getIdInbox());
        edit.putLong("ID", result.getIdUser());
        edit.apply();

        saveUser(result);

        return true;
    }

    /**
     * Applies the subset of profile fields that UserInfo carries to the stored row; other columns
     * keep their values.
     */
    public void updateInfo(UserInfo result) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("avatar", result.getAvatar());
        values.put("city",result.getCity());
        values.put("country",result.getCountry());
        values.put("location", result.getLocation());
        values.put("username", result.getUsername());

        db.update("user", values, null, null);

        close();
    }
}
