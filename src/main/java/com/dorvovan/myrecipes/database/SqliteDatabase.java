package com.dorvovan.myrecipes.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.classes.Crypto;
import com.dorvovan.myrecipes.models.object.BuyList;
import com.dorvovan.myrecipes.models.object.BuyListItem;
import com.dorvovan.myrecipes.models.object.Categories;
import com.dorvovan.myrecipes.models.object.ExploreRecipe;
import com.dorvovan.myrecipes.models.object.Friend;
import com.dorvovan.myrecipes.models.object.Ingredient;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.RecipeOffline;
import com.dorvovan.myrecipes.models.object.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or getWritableDatabase
 * call, and runs onCreate or onUpgrade at that moment, so schema work happens on whichever thread
 * makes that first call. The schema version this class passes is 33, and onUpgrade's blocks are
 * keyed to it.
 */
public class SqliteDatabase extends SQLiteOpenHelper {

    // database version
    private static final int DATABASE_VERSION = 33;

    private static final String LOG_SQLE = "SqliteException";
    private static final String LOG_EXC = "Exception";
    private static final String LOG_ILL = "IllegalStateException";

    // Database Name
    private static final String DATABASE_NAME = "recipe_database";

    // Table Names
    private static final String USER = "user";
    /**
     * Each table-name string is the identifier SQL actually sees, and every query here is built
     * from these constants. Changing a string value therefore points every method at a table that
     * existing installs do not have, because no onUpgrade block renames tables.
     */
    private static final String RECIPE = "recipe";
    private static final String INGREDIENT = "ingredient";
    private static final String STEP = "step";
    private static final String FRIENDS = "friends";
    private static final String FRIENDSRECIPE = "friendsrecipe";
    private static final String CATEGORIES = "categories";
    private static final String BUYLIST = "buylist";
    private static final String BUYLISTITEM = "buylistitem";
    private static final String LATESTFRIENDSRECIPE = "latestfriendsrecipe";
    private static final String LATESTFRIENDSINGREDIENT = "latestfriendsingredient";
    private static final String LATESTFRIENDSTEP = "latestfriendsstep";
    private static final String FRIENDSINGREDIENT = "friendsingredient";
    private static final String FRIENDSSTEP = "friendsstep";
    private static final String EXPLORERECIPE = "explorerecipe";
    private static final String EXPLOREINGREDIENT = "exploreingredient";
    private static final String EXPLORESTEP = "explorestep";
    private static final String TAGS = "tags";
    private static final String FRIENDS_TAGS = "friends_tags";
    private static final String EXPLORE_TAGS = "explore_tags";
    /**
     * The stored table name is the string value, spelled as it is; the constant name differs from
     * it, and only the string matters to SQLite and to databases already on devices.
     */
    private static final String LATEST_FRIENDS_TAGS = "lastest_friends_tags";
    /**
     * Its ingredients, steps and tags have no tables of their own; newOfflineRecipe writes them
     * into the shared INGREDIENT, STEP and TAGS tables.
     */
    private static final String OFFLINERECIPES = "offlinerecipes";
    /**
     * These four names mirror the explore set one for one; updateLastExploreRecipes fills them,
     * and getLatestExploreRecipes, getLastExploreRecipe and getAllLastExploreRecipes read them
     * through the same generic helpers that serve the explore tables.
     */
    private static final String LASTEXPLORERECIPE = "lastexplorerecipe";
    private static final String LASTEXPLOREINGREDIENT = "lastexploreingredient";
    private static final String LASTEXPLORESTEP = "lastexplorestep";
    private static final String LASTEXPLORE_TAGS = "lastexplore_tags";



    // Common column names
    private static final String KEY_ID = "id";
    private static final String KEY_CREATED_AT = "created_at";

    /**
     * A column constant names the same column in every table that has it, which is what lets one
     * row-to-object mapping read any recipe-shaped table chosen by name.
     */
    private static final String FACEBOOKID = "facebookid";
    private static final String GOOGLEID = "googleid";
    /**
     * In USER this column holds the mCrypto.encrypt output of the id; in FRIENDS, CATEGORIES and
     * the recipe tables it holds the id exactly as given.
     */
    private static final String USERID = "userid";
    private static final String EMAIL = "email";
    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String PROFILEPIC = "profilepic";
    private static final String NROFRECIPE = "nrofrecipe";
    private static final String LASTRECIPEID = "lastrecipeid";
    private static final String LASTNEWRECIPEID = "lastnewrecipeid";
    private static final String LASTMODIFIED = "lastmodified";
    private static final String HASHCODE = "hashcode";
    /**
     * The on-disk column name is the string value as spelled; renaming it would break reads of
     * existing databases because no upgrade step renames columns.
     */
    private static final String FULLVERSION = "fullverson";
    private static final String RECIPEID = "recipeid";
    private static final String TITLE = "title";
    private static final String TIME = "time";
    private static final String PORTIONS = "portions";
    private static final String PUBLIC = "public";
    private static final String DESCRIPTION = "description";
    private static final String CREATEDAT = "createdat";
    private static final String TEXT = "text";
    private static final String HEADER = "header";
    private static final String IMAGENAME = "imagename";
    /**
     * As with the other constants, the stored column name is the string value as spelled. The
     * buy-list table gives it a default of 1, and updateBuyListSync writes 0.
     */
    private static final String SYNCHRONISED = "syncronished";
    private static final String LISTNAME = "listname";
    private static final String POSITION = "position";
    private static final String LISTID = "listid";
    private static final String ITEMTEXT = "itemtext";
    private static final String BOUGHT = "bought";
    private static final String TIMESTAMP = "timestamp";
    private static final String CATEGORYNAME = "categoryname";
    private static final String CATEGORYID = "categoryid";
    private static final String SOURCE = "source";
    private static final String VIDEOURL = "videourl";
    private static final String TIMEEXTRA = "timeextra";
    /**
     * The tag text column is stored under this string in all five tag tables, so any change must
     * be made in every CREATE statement and every query that uses TAGSTEXT.
     */
    private static final String TAGSTEXT = "hashtagtext";
    private static final String GCMREGID = "gcmregid";
    private static final String EXPLORENAME = "explorename";
    private static final String FACEBOOKNAME = "facebookname";
    private static final String COVERIMAGE = "coverimage";
    private static final String OFFLINE = "offline";
    /**
     * Only OFFLINERECIPES has this BLOB column; newOfflineRecipe fills it when the recipe carries
     * image bytes.
     */
    private static final String IMAGEBLOB = "imageblob";
    private static final String LANG = "language";
    private static final String RATING = "rating";
    private static final String STORAGE = "storage";
    private static final String CALORIES = "calories";
    private static final String PROTEIN = "protein";
    private static final String FAT = "fat";
    private static final String CARBOHYDRATES = "carbohydrates";
    private static final String NUTRITIONEXTRA = "nutritionextra";


    // Table Create Statements
    // User table create statement
    private static final String CREATE_TABLE_USER = "CREATE TABLE "
            + USER + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + FACEBOOKID + " TEXT,"
            + EMAIL + " TEXT,"
            + USERID + " TEXT,"
            + FIRSTNAME + " TEXT,"
            + LASTNAME + " TEXT,"
            + NROFRECIPE + " INTEGER,"
            + LASTRECIPEID + " TEXT,"
            + LASTNEWRECIPEID + " TEXT,"
            + LASTMODIFIED + " TEXT,"
            + HASHCODE + " TEXT,"
            + GOOGLEID + " TEXT,"
            + FULLVERSION + " INTEGER,"
            + GCMREGID + " TEXT, "
            + LANG + " TEXT, "
            + PROFILEPIC + " TEXT,"
            + STORAGE + " TEXT" + ")";

    // Recipe table create statement
    private static final String CREATE_TABLE_RECIPE = "CREATE TABLE "
            + RECIPE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TITLE + " TEXT,"
            + USERID + " TEXT,"
            + PORTIONS + " INTEGER,"
            + TIME + " INTEGER,"
            + DESCRIPTION + " TEXT,"
            + IMAGENAME + " TEXT,"
            + CREATEDAT + " TEXT,"
            + PUBLIC + " INTEGER,"
            + CATEGORYID + " INTEGER,"
            + SOURCE + " TEXT,"
            + VIDEOURL + " TEXT,"
            + TIMEEXTRA + " TEXT,"
            + RATING + " REAL, "
            + CALORIES + " INTEGER, "
            + PROTEIN + " INTEGER, "
            + FAT + " INTEGER, "
            + CARBOHYDRATES + " INTEGER, "
            + NUTRITIONEXTRA + " TEXT" + ")";

    // Ingredient table create statement
    private static final String CREATE_TABLE_INGREDIENT = "CREATE TABLE "
            + INGREDIENT + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT,"
            + HEADER + " INTEGER" + ")";

    // Step table create statement
    private static final String CREATE_TABLE_STEP = "CREATE TABLE "
            + STEP + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT" + ")";

    // Friends table create statement
    private static final String CREATE_TABLE_FRIENDS = "CREATE TABLE "
            + FRIENDS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + FACEBOOKID + " TEXT,"
            + EMAIL + " TEXT,"
            + USERID + " TEXT,"
            + FIRSTNAME + " TEXT,"
            + LASTNAME + " TEXT,"
            + NROFRECIPE + " INTEGER,"
            + LASTRECIPEID + " TEXT,"
            + LASTNEWRECIPEID + " TEXT,"
            + LASTMODIFIED + " TEXT,"
            + FACEBOOKNAME + " TEXT,"
            + COVERIMAGE + " TEXT" + ")";

    // Friends recipe table create statement
    private static final String CREATE_TABLE_FRIENDSRECIPE = "CREATE TABLE "
            + FRIENDSRECIPE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TITLE + " TEXT,"
            + USERID + " TEXT,"
            + PORTIONS + " INTEGER,"
            + TIME + " INTEGER,"
            + DESCRIPTION + " TEXT,"
            + IMAGENAME + " TEXT,"
            + CREATEDAT + " TEXT,"
            + PUBLIC + " INTEGER,"
            + SOURCE + " TEXT,"
            + VIDEOURL + " TEXT,"
            + TIMEEXTRA + " TEXT,"
            + RATING + " REAL, "
            + CALORIES + " INTEGER, "
            + PROTEIN + " INTEGER, "
            + FAT + " INTEGER, "
            + CARBOHYDRATES + " INTEGER, "
            + NUTRITIONEXTRA + " TEXT" + ")";

    // Latest friends recipe table create statement
    private static final String CREATE_TABLE_LATESTFRIENDSRECIPE = "CREATE TABLE "
            + LATESTFRIENDSRECIPE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TITLE + " TEXT,"
            + USERID + " TEXT,"
            + PORTIONS + " INTEGER,"
            + TIME + " INTEGER,"
            + DESCRIPTION + " TEXT,"
            + IMAGENAME + " TEXT,"
            + CREATEDAT + " TEXT,"
            + PUBLIC + " INTEGER,"
            + SOURCE + " TEXT,"
            + VIDEOURL + " TEXT,"
            + TIMEEXTRA + " TEXT,"
            + RATING + " REAL, "
            + CALORIES + " INTEGER, "
            + PROTEIN + " INTEGER, "
            + FAT + " INTEGER, "
            + CARBOHYDRATES + " INTEGER, "
            + NUTRITIONEXTRA + " TEXT" + ")";

    // Latest friends ingredient table create statement
    private static final String CREATE_TABLE_LATESTFRIENDSINGREDIENT = "CREATE TABLE "
            + LATESTFRIENDSINGREDIENT + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT,"
            + HEADER + " INTEGER" + ")";

    // Latest friends step table create statement
    private static final String CREATE_TABLE_LATESTFRIENDSTEP = "CREATE TABLE "
            + LATESTFRIENDSTEP + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT" + ")";

    // Friends ingredient table create statement
    private static final String CREATE_TABLE_FRIENDSINGREDIENT = "CREATE TABLE "
            + FRIENDSINGREDIENT + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT,"
            + HEADER + " INTEGER" + ")";

    // Friends step table create statement
    private static final String CREATE_TABLE_FRIENDSTEP = "CREATE TABLE "
            + FRIENDSSTEP + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT" + ")";

    // Category table create statement
    private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE "
            + CATEGORIES + "(" + CATEGORYID + " INTEGER PRIMARY KEY,"
            + CATEGORYNAME + " TEXT,"
            + USERID + " TEXT" + ")";

    // BuyList table create statement
    private static final String CREATE_TABLE_BUYLIST = "CREATE TABLE "
            + BUYLIST + "(" + LISTID + " INTEGER PRIMARY KEY,"
            + LISTNAME + " TEXT,"
            + TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + SYNCHRONISED + " INTEGER DEFAULT 1" + ")";

    // BuyListItem table create statement
    private static final String CREATE_TABLE_BUYLISTITEM = "CREATE TABLE "
            + BUYLISTITEM + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + LISTID + " INTEGER,"
            + ITEMTEXT + " TEXT,"
            + BOUGHT + " INTEGER" + ")";

    // Explore table create statement
    private static final String CREATE_TABLE_EXPLORERECIPE = "CREATE TABLE "
            + EXPLORERECIPE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TITLE + " TEXT,"
            + USERID + " TEXT,"
            + PORTIONS + " INTEGER,"
            + TIME + " INTEGER,"
            + DESCRIPTION + " TEXT,"
            + IMAGENAME + " TEXT,"
            + CREATEDAT + " TEXT,"
            + PUBLIC + " INTEGER,"
            + SOURCE + " TEXT,"
            + VIDEOURL + " TEXT,"
            + TIMEEXTRA + " TEXT,"
            + EXPLORENAME + " TEXT, "
            + FACEBOOKID + " TEXT,"
            + GOOGLEID + " TEXT, "
            + PROFILEPIC + " TEXT, "
            + RATING + " REAL, "
            + CALORIES + " INTEGER, "
            + PROTEIN + " INTEGER, "
            + FAT + " INTEGER, "
            + CARBOHYDRATES + " INTEGER, "
            + NUTRITIONEXTRA + " TEXT" + ")";

    // Explore table create statement
    private static final String CREATE_TABLE_EXPLOREINGREDIENT = "CREATE TABLE "
            + EXPLOREINGREDIENT + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT,"
            + HEADER + " INTEGER" + ")";

    // Explore table create statement
    private static final String CREATE_TABLE_EXPLORESTEP = "CREATE TABLE "
            + EXPLORESTEP + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT" + ")";

    // Tags table create statement
    private static final String CREATE_TABLE_TAGS = "CREATE TABLE "
            + TAGS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " INTEGER,"
            + TAGSTEXT + " TEXT" + ")";

    // Friends tags table create statement
    private static final String CREATE_TABLE_FRIENDS_TAGS = "CREATE TABLE "
            + FRIENDS_TAGS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " INTEGER,"
            + TAGSTEXT + " TEXT" + ")";

    // Explore tags table create statement
    private static final String CREATE_TABLE_EXPLORE_TAGS = "CREATE TABLE "
            + EXPLORE_TAGS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " INTEGER,"
            + TAGSTEXT + " TEXT" + ")";

    // Latest friends tags table create statement
    private static final String CREATE_TABLE_LASTEST_FRIENDS_TAGS = "CREATE TABLE "
            + LATEST_FRIENDS_TAGS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " INTEGER,"
            + TAGSTEXT + " TEXT" + ")";

    /**
     * Same recipe columns as RECIPE, plus OFFLINE, IMAGEBLOB and a LASTMODIFIED that SQLite fills
     * with the current UTC time in 'YYYY-MM-DD HH:MM:SS' form whenever an insert leaves it out, as
     * newOfflineRecipe does.
     */
    private static final String CREATE_TABLE_OFFLINERECIPE = "CREATE TABLE "
            + OFFLINERECIPES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TITLE + " TEXT,"
            + USERID + " TEXT,"
            + PORTIONS + " INTEGER,"
            + TIME + " INTEGER,"
            + DESCRIPTION + " TEXT,"
            + IMAGENAME + " TEXT,"
            + CREATEDAT + " TEXT,"
            + PUBLIC + " INTEGER,"
            + CATEGORYID + " INTEGER,"
            + SOURCE + " TEXT,"
            + VIDEOURL + " TEXT,"
            + TIMEEXTRA + " TEXT,"
            + RATING + " REAL,"
            + OFFLINE + " INTEGER,"
            + IMAGEBLOB + " BLOB, "
            + LASTMODIFIED + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + CALORIES + " INTEGER, "
            + PROTEIN + " INTEGER, "
            + FAT + " INTEGER, "
            + CARBOHYDRATES + " INTEGER, "
            + NUTRITIONEXTRA + " TEXT" + ")";

    /**
     * A column-for-column copy of the explore recipe layout, so getExploreRecipeList and
     * getExploreRecipeObject can read either table set by name alone. Installs that already exist
     * receive this table and the three below it from the version 33 block of onUpgrade.
     */
    private static final String CREATE_TABLE_LASTEXPLORERECIPE = "CREATE TABLE "
            + LASTEXPLORERECIPE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TITLE + " TEXT,"
            + USERID + " TEXT,"
            + PORTIONS + " INTEGER,"
            + TIME + " INTEGER,"
            + DESCRIPTION + " TEXT,"
            + IMAGENAME + " TEXT,"
            + CREATEDAT + " TEXT,"
            + PUBLIC + " INTEGER,"
            + SOURCE + " TEXT,"
            + VIDEOURL + " TEXT,"
            + TIMEEXTRA + " TEXT,"
            + EXPLORENAME + " TEXT, "
            + FACEBOOKID + " TEXT,"
            + GOOGLEID + " TEXT, "
            + PROFILEPIC + " TEXT, "
            + RATING + " REAL, "
            + CALORIES + " INTEGER, "
            + PROTEIN + " INTEGER, "
            + FAT + " INTEGER, "
            + CARBOHYDRATES + " INTEGER, "
            + NUTRITIONEXTRA + " TEXT" + ")";

    /**
     * Ingredient rows for the last-explore cache, with the same three data columns as every other
     * ingredient table. The generic readers depend on those shared names.
     */
    private static final String CREATE_TABLE_LASTEXPLOREINGREDIENT = "CREATE TABLE "
            + LASTEXPLOREINGREDIENT + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT,"
            + HEADER + " INTEGER" + ")";

    /**
     * Step rows for the last-explore cache. Each row is one step's text keyed by RECIPEID, and no
     * column records the step's position.
     */
    private static final String CREATE_TABLE_LASTEXPLORESTEP = "CREATE TABLE "
            + LASTEXPLORESTEP + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " TEXT,"
            + TEXT + " TEXT" + ")";

    /**
     * As in the other tag tables, RECIPEID is declared INTEGER here while the recipe tables
     * declare it TEXT. Numeric-looking ids are therefore stored as integers, and SQLite applies
     * the column's numeric affinity to the bound string in 'recipeid = ?', so lookups by the
     * string id still match.
     */
    private static final String CREATE_TABLE_LASTEXPLORE_TAGS = "CREATE TABLE "
            + LASTEXPLORE_TAGS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + RECIPEID + " INTEGER,"
            + TAGSTEXT + " TEXT" + ")";


    /**
     * Static, and assigned only inside getInstance, on the call that first builds sInstance.
     * updateUser, getUserid and getUser call it, so the helper must have been obtained through
     * getInstance before those methods run.
     */
    private static Crypto mCrypto;
    /**
     * Created lazily by the first getInstance call and never reassigned afterwards, so every later
     * caller shares that one helper and its open connection.
     */
    private static SqliteDatabase sInstance;

    /**
     * The database name and version are fixed here, so each helper built this way addresses the
     * same file and schema version. This public path does not assign mCrypto.
     */
    public SqliteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Keeps the application context rather than the one passed in, so the shared helper holds no
     * reference to a short-lived component. Later calls return the first instance, whatever
     * context they pass.
     */
    public static SqliteDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SqliteDatabase(context.getApplicationContext());
            mCrypto = new Crypto();
        }
        return sInstance;
    }

    /**
     * An Activity argument selects this more specific overload. It behaves like the Context one
     * and also stores only the application context.
     */
    public static SqliteDatabase getInstance(Activity act) {
        if (sInstance == null) {
            sInstance = new SqliteDatabase(act.getApplicationContext());
            mCrypto = new Crypto();
        }
        return sInstance;
    }

    /**
     * SQLite runs this once, inside the helper's transaction, when the device has no database file
     * yet, and it creates all 26 tables at their current layout. It must stay in step with every
     * column onUpgrade adds, so that fresh installs and upgraded ones end up with the same schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_RECIPE);
        db.execSQL(CREATE_TABLE_INGREDIENT);
        db.execSQL(CREATE_TABLE_STEP);
        db.execSQL(CREATE_TABLE_FRIENDS);
        db.execSQL(CREATE_TABLE_FRIENDSRECIPE);
        db.execSQL(CREATE_TABLE_LATESTFRIENDSRECIPE);
        db.execSQL(CREATE_TABLE_CATEGORIES);
        db.execSQL(CREATE_TABLE_BUYLIST);
        db.execSQL(CREATE_TABLE_BUYLISTITEM);
        db.execSQL(CREATE_TABLE_LATESTFRIENDSINGREDIENT);
        db.execSQL(CREATE_TABLE_LATESTFRIENDSTEP);
        db.execSQL(CREATE_TABLE_FRIENDSINGREDIENT);
        db.execSQL(CREATE_TABLE_FRIENDSTEP);
        db.execSQL(CREATE_TABLE_EXPLORERECIPE);
        db.execSQL(CREATE_TABLE_EXPLOREINGREDIENT);
        db.execSQL(CREATE_TABLE_EXPLORESTEP);
        db.execSQL(CREATE_TABLE_TAGS);
        db.execSQL(CREATE_TABLE_FRIENDS_TAGS);
        db.execSQL(CREATE_TABLE_EXPLORE_TAGS);
        db.execSQL(CREATE_TABLE_LASTEST_FRIENDS_TAGS);
        db.execSQL(CREATE_TABLE_OFFLINERECIPE);
        db.execSQL(CREATE_TABLE_LASTEXPLORERECIPE);
        db.execSQL(CREATE_TABLE_LASTEXPLOREINGREDIENT);
        db.execSQL(CREATE_TABLE_LASTEXPLORESTEP);
        db.execSQL(CREATE_TABLE_LASTEXPLORE_TAGS);
    }

    /**
     * Each block tests oldVersion <= N and newVersion >= N+1, so a jump across several versions
     * applies every step in order. For example, going from 25 to 33 runs the blocks for 26, 27,
     * 28, 30, 31, 32 and 33 in that order. Versions 25 and 29 have no block of their own. SQLite
     * runs the whole method in one transaction, so if any statement throws, the upgrade is rolled
     * back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ADD COLUMN leaves existing rows with NULL in the new column. The readers then get null
        // from getString, and 0 from getInt or getFloat, for those rows.
        if (oldVersion <= 22 && newVersion >= 23) {
            db.execSQL("ALTER TABLE recipe ADD COLUMN timeextra TEXT");
            db.execSQL("ALTER TABLE friendsrecipe ADD COLUMN timeextra TEXT");
            db.execSQL("ALTER TABLE latestfriendsrecipe ADD COLUMN timeextra TEXT");
        }
        if (oldVersion <= 23 && newVersion >= 24) {
            db.execSQL("ALTER TABLE user ADD COLUMN gcmregid TEXT");
        }
        // A plain CREATE TABLE fails if the table already exists, so this block must run only on
        // databases from version 25 or earlier, and its version test ensures that.
        if (oldVersion <= 25 && newVersion >= 26) {
            // creating required table, with all of today's columns: the blocks below add
            // explorerecipe's columns only to a table that an older version made
            db.execSQL(CREATE_TABLE_EXPLORERECIPE);
            db.execSQL(CREATE_TABLE_EXPLOREINGREDIENT);
            db.execSQL(CREATE_TABLE_EXPLORESTEP);
            // Existing user rows get a NULL language, which getLanguage returns as an empty
            // string.
            db.execSQL("ALTER TABLE user ADD COLUMN language TEXT");
        }
        if (oldVersion <= 26 && newVersion >= 27) {
            db.execSQL("ALTER TABLE user ADD COLUMN profilepic TEXT");
            // oldVersion > 25 means the explore table was made by the version 26 block without
            // this column. At 25 or below it was just created above with the column already
            // present, and adding it a second time would fail with a duplicate-column error.
            if (oldVersion > 25) {
                db.execSQL("ALTER TABLE explorerecipe ADD COLUMN profilepic TEXT");
            }
        }
        if (oldVersion <= 27 && newVersion >= 28) {
            db.execSQL("ALTER TABLE recipe ADD COLUMN rating REAL");
            db.execSQL("ALTER TABLE friendsrecipe ADD COLUMN rating REAL");
            db.execSQL("ALTER TABLE latestfriendsrecipe ADD COLUMN rating REAL");
            // The same guard as in the block above. From version 25 or earlier the freshly created
            // explore table already has rating, so only tables created by the version 26 block are
            // altered.
            if (oldVersion > 25) {
                db.execSQL("ALTER TABLE explorerecipe ADD COLUMN rating REAL");
            }
        }
        // Creates the four tag tables that existed at that version. The last-explore tag table
        // comes later, in the version 33 block.
        if (oldVersion <= 29 && newVersion >= 30) {
            // creating required table
            db.execSQL(CREATE_TABLE_TAGS);
            db.execSQL(CREATE_TABLE_FRIENDS_TAGS);
            db.execSQL(CREATE_TABLE_EXPLORE_TAGS);
            db.execSQL(CREATE_TABLE_LASTEST_FRIENDS_TAGS);
        }
        if (oldVersion <= 30 && newVersion >= 31) {
            db.execSQL("ALTER TABLE user ADD COLUMN storage TEXT");
        }
        // Adds the five nutrition columns to each recipe-shaped table in turn. Rows that already
        // exist read them back as 0 through getInt and as null through getString.
        if (oldVersion <= 31 && newVersion >= 32) {
            // Adding new columns

            db.execSQL("ALTER TABLE recipe ADD COLUMN calories INTEGER;");
            db.execSQL("ALTER TABLE recipe ADD COLUMN protein INTEGER;");
            db.execSQL("ALTER TABLE recipe ADD COLUMN fat INTEGER;");
            db.execSQL("ALTER TABLE recipe ADD COLUMN carbohydrates INTEGER;");
            db.execSQL("ALTER TABLE recipe ADD COLUMN nutritionextra TEXT;");

            db.execSQL("ALTER TABLE friendsrecipe ADD COLUMN calories INTEGER;");
            db.execSQL("ALTER TABLE friendsrecipe ADD COLUMN protein INTEGER;");
            db.execSQL("ALTER TABLE friendsrecipe ADD COLUMN fat INTEGER;");
            db.execSQL("ALTER TABLE friendsrecipe ADD COLUMN carbohydrates INTEGER;");
            db.execSQL("ALTER TABLE friendsrecipe ADD COLUMN nutritionextra TEXT;");

            // The explore table is altered only when an earlier block did not just create it,
            // following the same rule as the profilepic and rating steps.
            if (oldVersion > 25) {
                db.execSQL("ALTER TABLE explorerecipe ADD COLUMN calories INTEGER;");
                db.execSQL("ALTER TABLE explorerecipe ADD COLUMN protein INTEGER;");
                db.execSQL("ALTER TABLE explorerecipe ADD COLUMN fat INTEGER;");
                db.execSQL("ALTER TABLE explorerecipe ADD COLUMN carbohydrates INTEGER;");
                db.execSQL("ALTER TABLE explorerecipe ADD COLUMN nutritionextra TEXT;");
            }

            db.execSQL("ALTER TABLE latestfriendsrecipe ADD COLUMN calories INTEGER;");
            db.execSQL("ALTER TABLE latestfriendsrecipe ADD COLUMN protein INTEGER;");
            db.execSQL("ALTER TABLE latestfriendsrecipe ADD COLUMN fat INTEGER;");
            db.execSQL("ALTER TABLE latestfriendsrecipe ADD COLUMN carbohydrates INTEGER;");
            db.execSQL("ALTER TABLE latestfriendsrecipe ADD COLUMN nutritionextra TEXT;");

            db.execSQL("ALTER TABLE offlinerecipes ADD COLUMN calories INTEGER;");
            db.execSQL("ALTER TABLE offlinerecipes ADD COLUMN protein INTEGER;");
            db.execSQL("ALTER TABLE offlinerecipes ADD COLUMN fat INTEGER;");
            db.execSQL("ALTER TABLE offlinerecipes ADD COLUMN carbohydrates INTEGER;");
            db.execSQL("ALTER TABLE offlinerecipes ADD COLUMN nutritionextra TEXT;");

        }
        // Creates the last-explore cache tables with their full current layout. No later ALTER is
        // needed for them.
        if (oldVersion <= 32 && newVersion >= 33) {
            db.execSQL(CREATE_TABLE_LASTEXPLORERECIPE);
            db.execSQL(CREATE_TABLE_LASTEXPLOREINGREDIENT);
            db.execSQL(CREATE_TABLE_LASTEXPLORESTEP);
            db.execSQL(CREATE_TABLE_LASTEXPLORE_TAGS);
        }
    }

    /**
     * The garbage collector runs this at no fixed time, so code cannot count on it to close the
     * database. It closes the shared instance first, then asks this helper for its writable
     * database only to close it. If the first close already shut that connection, this call opens
     * it again before closing it.
     */
    @Override
    public void finalize() throws Throwable {
        if (sInstance != null) {
            sInstance.close();
        }
        // Close database
        if (getWritableDatabase().isOpen()) {
            getWritableDatabase().close();
        }
        super.finalize();
    }

    /**
     * Add user to Sqlite
     */
    public boolean updateUser(User user) {
        // Returns true only when insert gives a row id above 0. SQLiteDatabase.insert returns -1
        // on failure instead of throwing.
        boolean result = false;
        try {
            // A null user or a null user id leaves the stored row untouched and returns false.
            if (user != null && user.getUserId() != null) {
                SQLiteDatabase db = getWritableDatabase();

                // Emptying the table before the insert keeps USER at one row. The readers depend
                // on that because they take the first row, and the setters depend on it because
                // they update with no WHERE clause.
                db.delete(USER, null, null);
                ContentValues values = new ContentValues();
                values.put(FACEBOOKID, user.getFacebookId());
                // The id is stored as the output of mCrypto.encrypt, and getUserid and getUser
                // pass it back through mCrypto.decrypt. Any other code that writes this column
                // must store the same form.
                values.put(USERID, mCrypto.encrypt(user.getUserId()));
                values.put(EMAIL, user.getEmail());
                values.put(FIRSTNAME, user.getFirst_Name());
                values.put(LASTNAME, user.getLast_Name());
                values.put(NROFRECIPE, user.getNrOfRecipe());
                values.put(LASTRECIPEID, user.getLastRecipeId());
                values.put(LASTNEWRECIPEID, user.getLastNewRecipeId());
                values.put(LASTMODIFIED, user.getLastModified());
                values.put(HASHCODE, user.getHashcode());
                values.put(GOOGLEID, user.getGoogleId());
                values.put(FULLVERSION, user.getFullVersion());
                values.put(LANG, user.getLanguage());
                values.put(PROFILEPIC, user.getProfilePic());
                values.put(STORAGE, user.getStorage());

                // Left out when null. The table was just emptied, so the new row then holds NULL
                // here, which getGcmregid turns into an empty string.
                if (user.getGcmRegId() != null) {
                    values.put(GCMREGID, user.getGcmRegId());
                }


                // insert row
                long user_id = db.insert(USER, null, values);

                // Row ids assigned by SQLite start at 1, so a positive value means the insert
                // succeeded.
                if (user_id > 0) {
                    result = true;
                }
            }
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return result;
    }

    /**
     * Update user language
     */
    public void updateLanguage(String lang) {
        // Updates every USER row, and updateUser keeps that at one. An empty string is ignored. A
        // null one throws NullPointerException inside the try, which the general catch logs, so
        // nothing is written. With no user row the update matches nothing and no row is created.
        try {
            if (!lang.isEmpty()) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(LANG, lang);
                db.update(USER, values, null, null);
            }
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }


    /**
     * Update user gcmRegId
     */
    public void updateGcmRegId(String gcm) {
        try {
            // Same pattern as updateLanguage: empty input is skipped, null input is logged, and
            // the single USER row is updated in place.
            if (!gcm.isEmpty()) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(GCMREGID, gcm);
                db.update(USER, values, null, null);
            }
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }

    /**
     * Update user  profilepic
     */
    public void updateProfilePic(String profilepic) {
        try {
            // Same pattern as updateLanguage, for PROFILEPIC. getProfilepic later reads back
            // whatever string is stored here.
            if (!profilepic.isEmpty()) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(PROFILEPIC, profilepic);
                db.update(USER, values, null, null);
            }
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }

    /**
     * Set user lastModified to null
     */
    public void setLastModiefiedToNull() {
        // Writes a zeroed timestamp string, not SQL NULL, so getUser afterwards returns that
        // string from getLastModified rather than null.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(LASTMODIFIED, "0000-00-00 00:00:00");
            db.update(USER, cv, null, null);
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }


    /**
     * Add categories to Sqlite
     */
    public void addCategories(Categories[] categories) {
        // A null array does nothing and keeps the current categories. An empty array clears them
        // all.
        if (categories != null) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // The delete and every insert share one transaction. If anything throws,
                // endTransaction in the finally block rolls back and the old categories stay.
                db.beginTransactionNonExclusive();
                db.delete(CATEGORIES, null, null);
                if (categories != null) {
                    for (Categories categorie : categories) {
                        ContentValues values = new ContentValues();
                        // CATEGORYID is this table's INTEGER PRIMARY KEY. If two entries in one
                        // array share an id, the second insert returns -1 and is dropped, while
                        // the transaction still commits the rest.
                        values.put(CATEGORYID, categorie.getCategoryId());
                        values.put(CATEGORYNAME, categorie.getCategoryName());
                        values.put(USERID, categorie.getUserId());
                        db.insert(CATEGORIES, null, values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            } finally {
                // Without a preceding setTransactionSuccessful this ends the transaction by
                // rolling it back. That is how a failure above leaves the table as it was.
                db.endTransaction();
            }
        }
    }

    /**
     * Add categorie to Sqlite
     */
    public void addCategorie(int id, String name, String userid) {
        // The database is opened before the try, so a failure to open it reaches the caller.
        // Inserting an id that already exists makes insert return -1 and leaves the old row, so
        // adding id 3 when 3 is present keeps the old name.
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put(CATEGORYID, id);
            values.put(CATEGORYNAME, name);
            values.put(USERID, userid);
            db.insert(CATEGORIES, null, values);
            db.setTransactionSuccessful();
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Get all categories
     */
    public List<Categories> getAllCategories() {
        // Returns null, not an empty list, both when the table is empty and when the query fails.
        // Callers therefore have to check for null.
        try {
            SQLiteDatabase db = getReadableDatabase();
            List<Categories> mCategories = null;

            // COLLATE NOCASE ignores ASCII case, so 'apple' sorts before 'Bread'. The default
            // binary order would put 'Bread' first because uppercase letters have lower codes.
            String selectQuery = "SELECT * FROM " + CATEGORIES + " ORDER BY categoryname COLLATE NOCASE ASC;";
            Cursor c = db.rawQuery(selectQuery, null);

            // rawQuery returns a cursor positioned before the first row, and moveToFirst puts it
            // on that row. The count check below keeps the do-while from reading an empty cursor.
            if (c != null)
                c.moveToFirst();
            // looping through all rows and adding to list
            if (c.getCount() > 0) {
                mCategories = new ArrayList<Categories>();
                do {
                    Categories categorie = new Categories();
                    categorie.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                    categorie.setCategoryName((c.getString(c.getColumnIndex(CATEGORYNAME))));
                    // USERID is stored as whatever string the add methods received and is read
                    // back with getInt. SQLite converts numeric text, and text that is not a
                    // number reads as 0.
                    categorie.setUserId(c.getInt(c.getColumnIndex(USERID)));
                    mCategories.add(categorie);
                } while (c.moveToNext());
            }
            c.close();
            return mCategories;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return null;
    }

    /**
     * Get all categories as Map
     */
    public Map<String, Integer> getAllCategoriesAsMap() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Map<String, Integer> mCategories = null;

            // The map is keyed by lower-cased name, so two categories whose names differ only in
            // case share one key and only one id survives. With distinct names, each lower-cased
            // name maps to its id.
            String selectQuery = "SELECT * FROM " + CATEGORIES + " ORDER BY " + CATEGORYNAME + " COLLATE NOCASE" + " ASC;";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            // looping through all rows and adding to list
            if (c.getCount() > 0) {
                mCategories = new HashMap<String, Integer>();
                do {
                    // A NULL name makes toLowerCase throw NullPointerException. The general catch
                    // logs it, and the whole method then returns null rather than a partial map.
                    mCategories.put(c.getString(c.getColumnIndex(CATEGORYNAME)).toLowerCase(), c.getInt(c.getColumnIndex(CATEGORYID)));
                } while (c.moveToNext());
            }
            c.close();
            return mCategories;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return null;
    }

    /**
     * Get Category for id
     */
    public Categories getCategory(int id) {
        Categories categorie = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            // The id is an int, so the concatenated WHERE clause always holds a plain number, for
            // example 'categoryid = 12'.
            String selectQuery = "SELECT * FROM " + CATEGORIES + " WHERE " + CATEGORYID + " = " + id + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            // If moveToFirst fails with IllegalStateException, the same query runs again on a
            // freshly obtained readable database and that second cursor is used from here on.
            if (c != null)
                try {
                    c.moveToFirst();
                } catch (IllegalStateException e) {
                    c = getReadableDatabase().rawQuery(selectQuery, null);
                    c.moveToFirst();
                }
            // No matching row leaves categorie null, and a failure does the same, so null means
            // either not found or not readable.
            if (c.getCount() > 0) {
                categorie = new Categories();
                categorie.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                categorie.setCategoryName((c.getString(c.getColumnIndex(CATEGORYNAME))));
                categorie.setUserId(c.getInt(c.getColumnIndex(USERID)));
            }
            c.close();
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return categorie;
    }


    /**
     * Get userid
     */
    public String getUserid() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            String userid = null;

            // Reads the first row of USER, the only one updateUser leaves, and decrypts its id.
            // Returns null when there is no user, and also when the query or mCrypto.decrypt
            // throws.
            String selectQuery = "SELECT * FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                userid = mCrypto.decrypt(c.getString(c.getColumnIndex(USERID)));
            }
            c.close();

            return userid;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return null;
    }

    /**
     * Get profilepic
     */
    public String getProfilepic() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Defaults to an empty string for a missing user row, a NULL column and any exception,
            // so this method never returns null.
            String profilepic = "";

            String selectQuery = "SELECT " + PROFILEPIC + " FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                profilepic = c.getString(c.getColumnIndex(PROFILEPIC));
            }
            c.close();

            if (profilepic == null) {
                profilepic = "";
            }

            return profilepic;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return "";
    }
    /**
     * Get gcmregid
     */
    public String getGcmregid() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Same defaulting as getProfilepic: a missing row, a NULL value or a failure all give
            // an empty string.
            String gcm = "";

            String selectQuery = "SELECT " + GCMREGID + " FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                gcm = c.getString(c.getColumnIndex(GCMREGID));
                if (gcm == null) {
                    gcm = "";
                }
            }
            c.close();

            return gcm;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return "";
    }

    /**
     * Get language
     */
    public String getLanguage() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // A row written before the language column existed, or without a language, reads as
            // NULL here and comes back as an empty string.
            String language = "";

            String selectQuery = "SELECT " + LANG + " FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                language = c.getString(c.getColumnIndex(LANG));
                if (language == null) {
                    language = "";
                }
            }
            c.close();

            return language;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return "";
    }

    /**
     * Returns if user has full version
     */
    public boolean userHasFullVersion() {
        boolean fullversion = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT " + FULLVERSION + " FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                // Only the value 1 counts as the full version. 0, NULL (which getInt reads as 0)
                // or any other number gives false, as does a missing user row.
                if (c.getInt(c.getColumnIndex(FULLVERSION)) == 1) {
                    fullversion = true;
                }
            }
            c.close();
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return fullversion;
    }

    /**
     * Get user number of recipe
     */
    public int getUserNrOfRecipe() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Returns 0 for a stored count of 0, for a missing user row and for a failed query
            // alike, so callers cannot tell these cases apart.
            int userRecipes = 0;

            String selectQuery = "SELECT " + NROFRECIPE + " FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                userRecipes = c.getInt(c.getColumnIndex(NROFRECIPE));
            }
            c.close();

            return userRecipes;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return 0;
    }

    /**
     * Check storage for user and return false/true
     */
    public boolean checkStorage() {
        // True only when the stored recipe count is strictly below STORAGE. STORAGE is a TEXT
        // column read with getInt, and SQLite converts numeric text. Example: a count of 9 with
        // storage '10' gives true, while 10 with '10' gives false. With no user row both stay 0,
        // so the result is false, as it is on any exception.
        try {
            SQLiteDatabase db = getReadableDatabase();
            int nrOfRecipes = 0;
            int storage = 0;

            String selectQuery = "SELECT " + NROFRECIPE + ", " + STORAGE + " FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                nrOfRecipes = c.getInt(c.getColumnIndex(NROFRECIPE));
                storage = c.getInt(c.getColumnIndex(STORAGE));
            }
            c.close();

            // The comparison is strict, so when the count reaches the storage value exactly the
            // answer is already false.
            if (nrOfRecipes < storage) {
                return true;
            }
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return false;
    }

    /**
     * Get user
     */
    public User getUser() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Rebuilds the User from the single USER row and decrypts the id as getUserid does.
            // Returns null when the table is empty or anything throws, including mCrypto.decrypt.
            User user = null;

            String selectQuery = "SELECT * FROM " + USER + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                user = new User();
                user.setFacebookId(c.getString(c.getColumnIndex(FACEBOOKID)));
                // Since the decrypt call sits in the middle of the mapping, a failure there
                // discards the whole User and the method returns null rather than a partly filled
                // object.
                user.setUserId(mCrypto.decrypt(c.getString(c.getColumnIndex(USERID))));
                user.setEmail(c.getString(c.getColumnIndex(EMAIL)));
                user.setFirst_Name(c.getString(c.getColumnIndex(FIRSTNAME)));
                user.setLast_Name(c.getString(c.getColumnIndex(LASTNAME)));
                user.setLastRecipeId(c.getString(c.getColumnIndex(LASTRECIPEID)));
                user.setLastNewRecipeId(c.getString(c.getColumnIndex(LASTNEWRECIPEID)));
                user.setNrOfRecipe(c.getInt(c.getColumnIndex(NROFRECIPE)));
                user.setLastModified(c.getString(c.getColumnIndex(LASTMODIFIED)));
                user.setHashcode(c.getString(c.getColumnIndex(HASHCODE)));
                user.setGoogleId(c.getString(c.getColumnIndex(GOOGLEID)));
                user.setFullVersion(c.getInt(c.getColumnIndex(FULLVERSION)));
                user.setGcmRegId(c.getString(c.getColumnIndex(GCMREGID)));
                user.setProfilePic(c.getString(c.getColumnIndex(PROFILEPIC)));
                // STORAGE is read as an int even though its column is TEXT. SQLite converts
                // numeric text, and other text reads as 0.
                user.setStorage(c.getInt(c.getColumnIndex(STORAGE)));
            }
            c.close();

            return user;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return null;
    }

    /**
     * Add or update recipes to Sqlite
     */
    public void updateRecipes(Recipe[] recipes) {
        if (recipes != null) {
            // Taken before the transaction opens, so the logged time covers the deletes, all
            // inserts and the commit.
            final long startTime = System.currentTimeMillis();
            SQLiteDatabase db = getWritableDatabase();
            try {
                // One transaction covers the four deletes and every insert, so a throw anywhere
                // rolls back to the previous contents. It also commits all rows at once instead of
                // one implicit transaction per insert.
                db.beginTransactionNonExclusive();

                // These four deletes empty the tables completely, so they also remove the
                // ingredient, step and tag rows that newOfflineRecipe put into the same child
                // tables. A null array skips all of this, while an empty array leaves the four
                // tables empty.
                db.delete(RECIPE, null, null);
                db.delete(INGREDIENT, null, null);
                db.delete(STEP, null, null);
                db.delete(TAGS, null, null);

                for (Recipe recipe : recipes) {
                    ContentValues values = new ContentValues();

                    // RECIPEID is the only link to the child rows written below. KEY_ID is left
                    // out, so SQLite assigns it.
                    values.put(RECIPEID, recipe.getRecipeId());
                    values.put(TITLE, recipe.getTitle());
                    values.put(PORTIONS, recipe.getPortions());
                    values.put(TIME, recipe.getTime());
                    values.put(DESCRIPTION, recipe.getDescription());
                    values.put(IMAGENAME, recipe.getImageName());
                    values.put(CREATEDAT, recipe.getCreatedAt());
                    values.put(PUBLIC, recipe.getPublic());
                    values.put(USERID, recipe.getUserId());
                    values.put(CATEGORYID, recipe.getCategoryId());
                    values.put(SOURCE, recipe.getSource());
                    values.put(VIDEOURL, recipe.getVideoUrl());
                    values.put(TIMEEXTRA, recipe.getTimeExtra());
                    values.put(RATING, recipe.getRating());
                    values.put(CALORIES, recipe.getCalories());
                    values.put(PROTEIN, recipe.getProtein());
                    values.put(FAT, recipe.getFat());
                    values.put(CARBOHYDRATES, recipe.getCarbohydrates());
                    values.put(NUTRITIONEXTRA, recipe.getNutritionExtra());

                    // insert row
                    db.insert(RECIPE, null, values);

                    // Child rows carry no position column. Readers get them back in the order
                    // SQLite returns them, and their queries have no ORDER BY.
                    if (recipe.getIngredients() != null) {
                        for (Ingredient ingr : recipe.getIngredients()) {
                            ContentValues values2 = new ContentValues();
                            values2.put(RECIPEID, recipe.getRecipeId());
                            values2.put(TEXT, ingr.getText());
                            values2.put(HEADER, ingr.getHeader());
                            db.insert(INGREDIENT, null, values2);
                        }
                    }
                    if (recipe.getSteps() != null) {
                        for (String step : recipe.getSteps()) {
                            ContentValues values2 = new ContentValues();
                            values2.put(RECIPEID, recipe.getRecipeId());
                            values2.put(TEXT, step);
                            db.insert(STEP, null, values2);
                        }
                    }
                    if (recipe.getTags() != null) {
                        for (String tag : recipe.getTags()) {
                            ContentValues values2 = new ContentValues();
                            values2.put(TAGSTEXT, tag);
                            values2.put(RECIPEID, recipe.getRecipeId());
                            db.insert(TAGS, null, values2);
                        }
                    }
                }
                // Marks the transaction for commit; the actual commit happens in endTransaction in
                // the finally block. An exception thrown before this line leaves the mark unset,
                // so the earlier deletes are rolled back too.
                db.setTransactionSuccessful();

                final long endTime = System.currentTimeMillis();
                // Logged only on success, after the commit has been marked; a failing run logs the
                // exception instead.
                Logger.d("Add recipes to Sqlite." + "Total execution time: " + (endTime - startTime) + "ms");

            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            } finally {
                // Commits when the transaction was marked successful, and rolls back otherwise.
                db.endTransaction();
            }
        }
    }

    /**
     * Add recipes to Sqlite
     */
    public void newRecipe(Recipe recipe) {
        // Acts as insert-or-replace for one recipe keyed by its RECIPEID. The four deletes clear
        // any earlier copy and its children first, so calling this twice with the same recipe
        // leaves one set of rows. There is no transaction, so each statement commits on its own
        // and an exception partway leaves whatever was written before it.
        if (recipe != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                // A null id makes this delete throw IllegalArgumentException, because bound
                // arguments may not be null. The general catch logs it and nothing is written.
                db.delete(RECIPE, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                db.delete(INGREDIENT, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                db.delete(STEP, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                db.delete(TAGS, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});

                ContentValues values = new ContentValues();

                values.put(RECIPEID, recipe.getRecipeId());
                values.put(TITLE, recipe.getTitle());
                values.put(PORTIONS, recipe.getPortions());
                values.put(TIME, recipe.getTime());
                values.put(DESCRIPTION, recipe.getDescription());
                values.put(IMAGENAME, recipe.getImageName());
                values.put(CREATEDAT, recipe.getCreatedAt());
                values.put(PUBLIC, recipe.getPublic());
                values.put(USERID, recipe.getUserId());
                values.put(CATEGORYID, recipe.getCategoryId());
                values.put(SOURCE, recipe.getSource());
                values.put(VIDEOURL, recipe.getVideoUrl());
                values.put(TIMEEXTRA, recipe.getTimeExtra());
                values.put(RATING, recipe.getRating());
                values.put(CALORIES, recipe.getCalories());
                values.put(PROTEIN, recipe.getProtein());
                values.put(FAT, recipe.getFat());
                values.put(CARBOHYDRATES, recipe.getCarbohydrates());
                values.put(NUTRITIONEXTRA, recipe.getNutritionExtra());

                // insert row
                db.insert(RECIPE, null, values);

                // Null ingredient, step or tag arrays are skipped, so the recipe is stored without
                // those children.
                if (recipe.getIngredients() != null) {
                    for (Ingredient ingr : recipe.getIngredients()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(RECIPEID, recipe.getRecipeId());
                        values2.put(TEXT, ingr.getText());
                        values2.put(HEADER, ingr.getHeader());
                        db.insert(INGREDIENT, null, values2);
                    }
                }
                if (recipe.getSteps() != null) {
                    for (String step : recipe.getSteps()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(RECIPEID, recipe.getRecipeId());
                        values2.put(TEXT, step);
                        db.insert(STEP, null, values2);
                    }
                }
                if (recipe.getTags() != null) {
                    for (String tag : recipe.getTags()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(TAGSTEXT, tag);
                        values2.put(RECIPEID, recipe.getRecipeId());
                        db.insert(TAGS, null, values2);
                    }
                }
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            }
        }
    }


    /**
     * Add recipes to Sqlite - offline
     */
    public void newOfflineRecipe(RecipeOffline recipe) {
        // Inserts into OFFLINERECIPES with OFFLINE set to 1. Nothing is deleted first, so calling
        // it twice for the same recipe id leaves two rows there and two copies of each ingredient,
        // step and tag.
        if (recipe != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(RECIPEID, recipe.getRecipeId());
                values.put(TITLE, recipe.getTitle());
                values.put(PORTIONS, recipe.getPortions());
                values.put(TIME, recipe.getTime());
                values.put(DESCRIPTION, recipe.getDescription());
                values.put(IMAGENAME, recipe.getImageName());
                values.put(CREATEDAT, recipe.getCreatedAt());
                values.put(PUBLIC, recipe.getPublic());
                values.put(USERID, recipe.getUserId());
                values.put(CATEGORYID, recipe.getCategoryId());
                values.put(SOURCE, recipe.getSource());
                values.put(VIDEOURL, recipe.getVideoUrl());
                values.put(TIMEEXTRA, recipe.getTimeExtra());
                values.put(RATING, recipe.getRating());
                // Every row this method writes is flagged 1, and no other method shown here writes
                // OFFLINE.
                values.put(OFFLINE, 1);
                // When there is no image, IMAGEBLOB is left out and stays NULL. LASTMODIFIED is
                // never supplied here, so it takes its CURRENT_TIMESTAMP default.
                if (recipe.getImageBlob() != null) {
                    values.put(IMAGEBLOB, recipe.getImageBlob());
                }
                values.put(CALORIES, recipe.getCalories());
                values.put(PROTEIN, recipe.getProtein());
                values.put(FAT, recipe.getFat());
                values.put(CARBOHYDRATES, recipe.getCarbohydrates());
                values.put(NUTRITIONEXTRA, recipe.getNutritionExtra());

                // insert row
                db.insert(OFFLINERECIPES, null, values);

                // Children go into the shared INGREDIENT, STEP and TAGS tables. getRecipe and the
                // list readers for RECIPE therefore find them under the same id, and the public
                // updateRecipes removes them when it empties those tables.
                if (recipe.getIngredients() != null) {
                    for (Ingredient ingr : recipe.getIngredients()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(RECIPEID, recipe.getRecipeId());
                        values2.put(TEXT, ingr.getText());
                        values2.put(HEADER, ingr.getHeader());
                        db.insert(INGREDIENT, null, values2);
                    }
                }
                if (recipe.getSteps() != null) {
                    for (String step : recipe.getSteps()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(RECIPEID, recipe.getRecipeId());
                        values2.put(TEXT, step);
                        db.insert(STEP, null, values2);
                    }
                }

                if (recipe.getTags() != null) {
                    for (String tag : recipe.getTags()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(TAGSTEXT, tag);
                        values2.put(RECIPEID, recipe.getRecipeId());
                        db.insert(TAGS, null, values2);
                    }
                }

            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            }
        }
    }

    /**
     * Get last used recipe
     */
    public Recipe getLastUsedRecipe() {
        // getUser returns null when there is no user row, and a null id makes getRecipe throw from
        // recipeId.isEmpty(). Both surface here as NullPointerException, which is caught, so the
        // result is simply null.
        Recipe recipe = null;
        try {
            recipe = getRecipe(getUser().getLastRecipeId());
        } catch (NullPointerException e) {
        }
        return recipe;
    }

    /**
     * Get last new recipe
     */
    public Recipe getLastNewRecipe() {
        // Same fallback as getLastUsedRecipe, but with the last-new id: a missing user or a null
        // id gives null.
        Recipe recipe = null;
        try {
            recipe = getRecipe(getUser().getLastNewRecipeId());
        } catch (NullPointerException e) {
        }
        return recipe;
    }

    /**
     * Update last recipe id
     */
    public void setLastRecipeId(String recipeid, String userid) {
        // Updates LASTRECIPEID on every USER row with no WHERE clause, which works because
        // updateUser keeps a single row.
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues args = new ContentValues();
        args.put(LASTRECIPEID, recipeid);
        try {
            // If the user table is empty, this update matches nothing, and getLastUsedRecipe keeps
            // returning null.
            db.update(USER, args, null, null);
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }

    /**
     * Get recipe with recipeId
     */
    public Recipe getRecipe(String recipeId) {
        // The emptiness check sits outside the try. An empty id returns null without a query, and
        // a null id throws NullPointerException to the caller.
        SQLiteDatabase db = this.getReadableDatabase();
        Recipe recipe = null;
        if (!recipeId.isEmpty()) {
            try {
                // The id is bound as a ? argument, so it reaches SQLite as a value and is never
                // parsed as SQL text.
                String selectQuery = "SELECT * FROM " + RECIPE + " WHERE " + RECIPEID + " = ?;";
                Cursor c = db.rawQuery(selectQuery, new String[]{recipeId});
                if (c != null)
                    c.moveToFirst();

                // Only the first matching row is read if the same RECIPEID was stored twice, for
                // example through repeated appends.
                if (c.getCount() > 0) {
                    recipe = new Recipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    // Only RECIPE has this column among the recipe tables that callers read. A
                    // NULL category reads as 0.
                    recipe.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    // REAL ratings come back as float, and a NULL rating reads as 0.
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    String queryIngredient = "SELECT * FROM " + INGREDIENT + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipeId});
                    // getCount executes the query. The list is set only when at least one row
                    // exists, so a recipe without ingredients keeps whatever value Recipe starts
                    // with instead of an empty list.
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    String queryStep = "SELECT * FROM " + STEP + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipeId});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        // Steps are copied into a String array sized to the list, kept in the
                        // order the cursor returned them.
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    String queryTag = "SELECT * FROM " + TAGS + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTags = db.rawQuery(queryTag, new String[]{recipeId});
                    if (cTags.getCount() > 0) {
                        List<String> tagsList = new ArrayList<String>();
                        if (cTags.moveToFirst()) {
                            do {
                                tagsList.add(cTags.getString(cTags.getColumnIndex(TAGSTEXT)));
                            } while (cTags.moveToNext());
                        }
                        recipe.setTags(tagsList.toArray(new String[tagsList.size()]));
                    }
                    cTags.close();
                }
                c.close();
            } catch (SQLiteException e) {
                Logger.e(e, e.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return recipe;
    }

    /**
     * Count number of recipes
     */
    public int countRecipe() {
        // getCount on a SELECT * cursor makes SQLite step through every row to count them. The
        // method returns 0 both for an empty table and on failure.
        try {
            SQLiteDatabase db = getReadableDatabase();
            int res = 0;
            String selectQuery = "SELECT * FROM " + RECIPE + ";";
            Cursor c = db.rawQuery(selectQuery, null);
            // The cursor holds the full rows, but only its count is used before it is closed.
            res = c.getCount();
            c.close();
            return res;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return 0;
    }

    /**
     * Return all recipes or null
     */
    public List<Recipe> getAllRecipes() {
        // An empty clause adds nothing to the query, so every RECIPE row is returned, newest
        // CREATEDAT first.
        return getAllRecipes("");
    }

    /**
     * Return all recipes by categoryId
     */
    public List<Recipe> getAllRecipesByCategoryId(int categoryId) {
        // categoryId is an int, so the clause always holds a plain number. For example, 4 produces
        // ' WHERE categoryid = 4' ahead of the ORDER BY.
        return getAllRecipes(" WHERE " + CATEGORYID + " = " + categoryId);
    }

    /**
     * Return list of all Recipes
     */
    private List<Recipe> getAllRecipes(String whereClause) {

        // whereClause is pasted between the table name and ORDER BY, so it must start with a space
        // and contain valid SQL, which both callers above provide. Returns null when nothing
        // matches or a query throws.
        List<Recipe> mRecipes = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // CREATEDAT is TEXT, so DESC compares strings. Newest-first holds only while every
            // stored value uses the same sortable form, such as 'YYYY-MM-DD HH:MM:SS'.
            String selectQuery = "SELECT * FROM " + RECIPE + whereClause + " ORDER BY " + CREATEDAT + " DESC;";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null) {
                c.moveToFirst();
            }
            if (c.getCount() > 0) {
                mRecipes = new ArrayList<Recipe>();
                do {
                    Recipe recipe = new Recipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    // Each recipe costs one query each for ingredients, steps and tags, so n
                    // recipes take 3n+1 queries in total.
                    String queryIngredient = "SELECT * FROM " + INGREDIENT + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipe.getRecipeId()});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    String queryStep = "SELECT * FROM " + STEP + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipe.getRecipeId()});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    String queryTag = "SELECT * FROM " + TAGS + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTags = db.rawQuery(queryTag, new String[]{recipe.getRecipeId()});
                    if (cTags.getCount() > 0) {
                        List<String> tagsList = new ArrayList<String>();
                        if (cTags.moveToFirst()) {
                            do {
                                tagsList.add(cTags.getString(cTags.getColumnIndex(TAGSTEXT)));
                            } while (cTags.moveToNext());
                        }
                        recipe.setTags(tagsList.toArray(new String[tagsList.size()]));
                    }
                    cTags.close();

                    // A recipe is added only after all three child cursors are read. An exception
                    // mid-recipe ends the loop, and the method then returns the recipes collected
                    // so far.
                    mRecipes.add(recipe);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return mRecipes;
    }


    /**
     * Return list of all Recipes ordered by creation date
     */
    private List<Recipe> getAllOfflineRecipes() {
        // Reads RECIPE, newest CREATEDAT first, and runs the same per-recipe child queries as
        // getAllRecipes. Returns null when the table is empty or a query fails.
        List<Recipe> mRecipes = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + RECIPE + " ORDER BY " + CREATEDAT + " DESC;";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null) {
                c.moveToFirst();
            }
            if (c.getCount() > 0) {
                mRecipes = new ArrayList<Recipe>();
                do {
                    Recipe recipe = new Recipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    String queryIngredient = "SELECT * FROM " + INGREDIENT + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipe.getRecipeId()});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    String queryStep = "SELECT * FROM " + STEP + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipe.getRecipeId()});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    String queryTag = "SELECT * FROM " + TAGS + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTags = db.rawQuery(queryTag, new String[]{recipe.getRecipeId()});
                    if (cTags.getCount() > 0) {
                        List<String> tagsList = new ArrayList<String>();
                        if (cTags.moveToFirst()) {
                            do {
                                tagsList.add(cTags.getString(cTags.getColumnIndex(TAGSTEXT)));
                            } while (cTags.moveToNext());
                        }
                        recipe.setTags(tagsList.toArray(new String[tagsList.size()]));
                    }
                    cTags.close();

                    mRecipes.add(recipe);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return mRecipes;
    }

    /**
     * Return list of recipes ORDER BY title ASC or null
     */
    public List<Recipe> getAllRecipesOrderByTitle() {
        // Without COLLATE NOCASE the default binary order puts every uppercase initial before any
        // lowercase one, so 'Zucchini' comes ahead of 'apple'.
        String selectQuery = "SELECT * FROM " + RECIPE + " ORDER BY " + TITLE + " ASC;";
        return getAllRecipesOrderBy(selectQuery);
    }

    /**
     * Return list of recipes in a category ORDER BY title ASC or null
     */
    public List<Recipe> getAllRecipesByCategoryIdOrderByTitle(int categoryid) {
        // categoryid is an int concatenated into the SQL, so the clause holds a bare number, and
        // the title order is case-sensitive as in the method above.
        String selectQuery = "SELECT * FROM " + RECIPE + " WHERE " + CATEGORYID + " = " + categoryid + " ORDER BY " + TITLE + " ASC;";
        return getAllRecipesOrderBy(selectQuery);
    }

    /**
     * Return list of recipes ORDER BY rating or null
     */
    public List<Recipe> getAllRecipesOrderByRating() {
        // SQLite sorts NULL below every number, so recipes with a NULL rating come last in this
        // DESC order.
        String selectQuery = "SELECT * FROM " + RECIPE + " ORDER BY " + RATING + " DESC;";
        return getAllRecipesOrderBy(selectQuery);
    }

    /**
     * Runs a complete SELECT built by the caller. The query must return every RECIPE column read
     * below, including CATEGORYID, because getColumnIndex gives -1 for a missing column and that
     * read then throws, which makes the whole result null.
     */
    private List<Recipe> getAllRecipesOrderBy(String selectQuery) {
        List<Recipe> mRecipes = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // No arguments are bound, so everything the query needs must already be written into
            // its text.
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null) {
                c.moveToFirst();
            }
            if (c.getCount() > 0) {
                mRecipes = new ArrayList<Recipe>();
                do {
                    Recipe recipe = new Recipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    String queryIngredient = "SELECT * FROM " + INGREDIENT + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipe.getRecipeId()});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    String queryStep = "SELECT * FROM " + STEP + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipe.getRecipeId()});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    String queryTag = "SELECT * FROM " + TAGS + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTags = db.rawQuery(queryTag, new String[]{recipe.getRecipeId()});
                    if (cTags.getCount() > 0) {
                        List<String> tagsList = new ArrayList<String>();
                        if (cTags.moveToFirst()) {
                            do {
                                tagsList.add(cTags.getString(cTags.getColumnIndex(TAGSTEXT)));
                            } while (cTags.moveToNext());
                        }
                        recipe.setTags(tagsList.toArray(new String[tagsList.size()]));
                    }
                    cTags.close();

                    mRecipes.add(recipe);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return mRecipes;
    }

    /**
     * Add friends
     */
    public void updateFriends(User[] friends) {
        // Replaces the whole FRIENDS table. A null array keeps the old rows, and an empty one
        // clears them. Friends' user ids are stored as given, unlike the USER row's id, which goes
        // through mCrypto.
        if (friends != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The transaction begins before the try, so a failure to begin it reaches the caller
            // instead of being logged.
            db.beginTransactionNonExclusive();
            try {
                db.delete(FRIENDS, null, null);
                for (User user : friends) {
                    ContentValues values = new ContentValues();
                    values.put(FACEBOOKID, user.getFacebookId());
                    values.put(USERID, user.getUserId());
                    values.put(EMAIL, user.getEmail());
                    values.put(FIRSTNAME, user.getFirst_Name());
                    values.put(LASTNAME, user.getLast_Name());
                    values.put(NROFRECIPE, user.getNrOfRecipe());
                    values.put(LASTRECIPEID, user.getLastRecipeId());
                    values.put(LASTNEWRECIPEID, user.getLastNewRecipeId());
                    // This overload does not set COVERIMAGE, so every new row has NULL there and
                    // getAllFriends and getFriend return null covers.
                    values.put(LASTMODIFIED, user.getLastModified());

                    // insert row
                    db.insert(FRIENDS, null, values);
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Update friends
     */
    public void updateFriends(User[] friends, Map<String, String> mCoverMap) {
        // Performs the same replacement as the overload above and also fills COVERIMAGE from
        // mCoverMap, looked up by each friend's FACEBOOKID value. A null map throws
        // NullPointerException on the first friend; the catch logs it and the rollback keeps the
        // old friends.
        if (friends != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransactionNonExclusive();
            try {
                db.delete(FRIENDS, null, null);
                for (User user : friends) {
                    ContentValues values = new ContentValues();
                    values.put(FACEBOOKID, user.getFacebookId());
                    values.put(USERID, user.getUserId());
                    values.put(EMAIL, user.getEmail());
                    values.put(FIRSTNAME, user.getFirst_Name());
                    values.put(LASTNAME, user.getLast_Name());
                    values.put(NROFRECIPE, user.getNrOfRecipe());
                    values.put(LASTRECIPEID, user.getLastRecipeId());
                    values.put(LASTNEWRECIPEID, user.getLastNewRecipeId());
                    values.put(LASTMODIFIED, user.getLastModified());
                    // A friend missing from the map gets null here, so the column is left out and
                    // stays NULL.
                    String cover = mCoverMap.get(user.getFacebookId());
                    if (cover != null) {
                        values.put(COVERIMAGE, cover);
                    }

                    // insert row
                    db.insert(FRIENDS, null, values);
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Get all friends
     */
    public List<Friend> getAllFriends(boolean hideFriends) {
        // With hideFriends true, only friends whose NROFRECIPE is above 0 are returned. A NULL
        // count fails the comparison, so those friends are dropped too. Results are ordered by
        // first name, ignoring ASCII case, and the method returns null when nothing matches.
        try {
            SQLiteDatabase db = getReadableDatabase();
            List<Friend> mFriends = null;
            String selectQuery;
            // The flag changes only the WHERE clause; the ordering and the column mapping are the
            // same in both branches.
            if (hideFriends) {
                selectQuery = "SELECT * FROM " + FRIENDS + " WHERE " + NROFRECIPE + " > 0" + " ORDER BY " + FIRSTNAME + " COLLATE NOCASE" + " ASC;";
            } else {
                selectQuery = "SELECT * FROM " + FRIENDS + " ORDER BY " + FIRSTNAME + " COLLATE NOCASE" + " ASC;";
            }
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            // looping through all rows and adding to list
            if (c.getCount() > 0) {
                mFriends = new ArrayList<Friend>();
                do {
                    Friend user = new Friend();
                    user.setFacebookId(c.getString(c.getColumnIndex(FACEBOOKID)));
                    user.setUserId(c.getString(c.getColumnIndex(USERID)));
                    user.setEmail(c.getString(c.getColumnIndex(EMAIL)));
                    user.setFirst_Name(c.getString(c.getColumnIndex(FIRSTNAME)));
                    user.setLast_Name(c.getString(c.getColumnIndex(LASTNAME)));
                    user.setLastRecipeId(c.getString(c.getColumnIndex(LASTRECIPEID)));
                    user.setLastNewRecipeId(c.getString(c.getColumnIndex(LASTNEWRECIPEID)));
                    user.setNrOfRecipe(c.getInt(c.getColumnIndex(NROFRECIPE)));
                    user.setLastModified(c.getString(c.getColumnIndex(LASTMODIFIED)));
                    // COVERIMAGE is NULL for friends written by the one-argument updateFriends or
                    // missing from the cover map.
                    user.setCoverImage(c.getString(c.getColumnIndex(COVERIMAGE)));
                    mFriends.add(user);
                } while (c.moveToNext());
            }
            c.close();
            return mFriends;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return null;
    }

    /**
     * Get all friends userid
     */
    public String[] getAllFriendsUserId() {
        // Returns the ids in first-name order. Returns null, not an empty array, when there are no
        // friends or the query fails.
        try {
            SQLiteDatabase db = getReadableDatabase();
            List<String> mFriends = null;

            String selectQuery = "SELECT " + USERID + " FROM " + FRIENDS + " ORDER BY " + FIRSTNAME + " COLLATE NOCASE" + " ASC;";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            // looping through all rows and adding to list
            if (c.getCount() > 0) {
                mFriends = new ArrayList<String>();
                do {
                    mFriends.add(c.getString(c.getColumnIndex(USERID)));
                } while (c.moveToNext());
            }
            c.close();
            // Converts to an array only when at least one row was read. Otherwise null is
            // returned.
            return (mFriends != null) ? mFriends.toArray(new String[mFriends.size()]) : null;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return null;
    }

    /**
     * Get friend for userid
     */
    public Friend getFriend(String userid) {
        // Matches the stored user id exactly. A null userid makes rawQuery throw
        // IllegalArgumentException for the null bind value, which is logged, and the method
        // returns null.
        try {
            SQLiteDatabase db = getReadableDatabase();
            Friend friend = null;

            String selectQuery = "SELECT * FROM " + FRIENDS + " WHERE " + USERID + " = ?;";
            // If the same user id was stored twice, only the first matching row is read.
            Cursor c = db.rawQuery(selectQuery, new String[]{userid});

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                friend = new Friend();
                friend.setFacebookId(c.getString(c.getColumnIndex(FACEBOOKID)));
                friend.setUserId(c.getString(c.getColumnIndex(USERID)));
                friend.setEmail(c.getString(c.getColumnIndex(EMAIL)));
                friend.setFirst_Name(c.getString(c.getColumnIndex(FIRSTNAME)));
                friend.setLast_Name(c.getString(c.getColumnIndex(LASTNAME)));
                friend.setLastRecipeId(c.getString(c.getColumnIndex(LASTRECIPEID)));
                friend.setLastNewRecipeId(c.getString(c.getColumnIndex(LASTNEWRECIPEID)));
                friend.setNrOfRecipe(c.getInt(c.getColumnIndex(NROFRECIPE)));
                friend.setLastModified(c.getString(c.getColumnIndex(LASTMODIFIED)));
                friend.setCoverImage(c.getString(c.getColumnIndex(COVERIMAGE)));
            }
            c.close();
            return friend;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return null;
    }

    /**
     * Get friend name for userid
     */
    public String getFriendName(String userid) {
        // Returns an empty string for an unknown id or on failure. Otherwise the first and last
        // names are joined by one space.
        try {
            SQLiteDatabase db = getReadableDatabase();
            String friend = "";

            String selectQuery = "SELECT * FROM " + FRIENDS + " WHERE " + USERID + " = ?;";
            Cursor c = db.rawQuery(selectQuery, new String[]{userid});

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                // Java string concatenation turns a NULL part into the text null, so a friend
                // without a stored last name comes back as the first name followed by ' null'.
                friend = c.getString(c.getColumnIndex(FIRSTNAME)) + " " + c.getString(c.getColumnIndex(LASTNAME));
            }
            c.close();
            return friend;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return "";
    }

    /**
     * Delete recipe
     */
    public boolean deleteRecipe(String recipeId) {
        // Returns true only when a RECIPE row was deleted. Children and the user's count are
        // touched only in that case, so deleting an unknown id changes nothing. An empty id
        // returns false at once, and a null id throws NullPointerException from isEmpty, which
        // sits outside the try.
        boolean result = false;
        // The try starts inside this check, so only failures after it are logged.
        if (!recipeId.isEmpty()) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                // delete row
                if (db.delete(RECIPE, RECIPEID + " = ?", new String[]{recipeId}) > 0) {
                    db.delete(INGREDIENT, RECIPEID + " = ?", new String[]{recipeId});
                    db.delete(STEP, RECIPEID + " = ?", new String[]{recipeId});
                    db.delete(TAGS, RECIPEID + " = ?", new String[]{recipeId});

                    //get user number of recipe and decrement with one
                    String selectQuery = "SELECT " + NROFRECIPE + " FROM " + USER + ";";
                    // Reads the stored count through the same connection that just deleted the
                    // recipe, then writes it back one lower.
                    Cursor c = db.rawQuery(selectQuery, null);

                    if (c != null) c.moveToFirst();
                    if (c.getCount() > 0) {
                        int nrOfRecipe = c.getInt(c.getColumnIndex(NROFRECIPE));
                        // The decrement is skipped at 0, so this path never makes the count
                        // negative: 5 becomes 4, while 0 stays 0.
                        if (nrOfRecipe > 0) {
                            ContentValues cv = new ContentValues();
                            cv.put(NROFRECIPE, nrOfRecipe - 1);
                            db.update(USER, cv, null, null);
                        }
                    }
                    c.close();

                    // Set once the recipe row is gone, whether or not a user row existed to
                    // decrement.
                    result = true;
                }

            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            }
        }
        return result;
    }

    /**
     * Update friends recipes
     */
    public boolean updateFriendsRecipes(Recipe[] recipe, String userid) {
        // Takes the userid path of the private updateRecipes. Only this friend's rows in
        // FRIENDSRECIPE are deleted, and each incoming recipe's ingredients, steps and tags are
        // deleted by recipe id just before the new ones are inserted, so other friends' cached
        // recipes stay. Returns true when the transaction commits, and false for a null array or
        // any exception.
        return updateRecipes(recipe, true, FRIENDSRECIPE, FRIENDSINGREDIENT, FRIENDSSTEP, FRIENDS_TAGS, "", userid);
    }

    /**
     * Get a friend recipe
     */
    public Recipe getFriendRecipe(String recipeId) {
        // No CATEGORYID is read, because getRecipeObject does that only for RECIPE and
        // FRIENDSRECIPE has no such column. An empty id returns null.
        return getRecipeObject(recipeId, FRIENDSRECIPE, FRIENDSINGREDIENT, FRIENDSSTEP, FRIENDS_TAGS, "getFriendRecipe");
    }

    /**
     * Check if recipe exist as friend recipe
     */
    public boolean checkForFriendRecipe(String recipeId) {
        // True when at least one cached friend recipe has this id. False when none does and on any
        // failure.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            boolean found = false;

            String selectQuery = "SELECT * FROM " + FRIENDSRECIPE + " WHERE " + RECIPEID + " = ?;";
            Cursor c = db.rawQuery(selectQuery, new String[]{recipeId});

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                found = true;
            }
            c.close();

            return found;
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return false;
    }

    /**
     * Get all friend recipes
     */
    public List<Recipe> getAllRecipesForFriend(String userid) {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them. Each
        // recipe gets its ingredients and steps from the friend child tables. Tags are not queried
        // here, so getTags keeps its starting value. Returns null when this friend has no recipes.
        List<Recipe> mRecipes = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT * FROM " + FRIENDSRECIPE + " WHERE " + USERID + " = ?;";
            Cursor c = db.rawQuery(selectQuery, new String[]{userid});
            if (c != null) {
                c.moveToFirst();
            }
            if (c.getCount() > 0) {
                mRecipes = new ArrayList<Recipe>();
                do {
                    Recipe recipe = new Recipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    // Child rows are looked up by recipe id alone, so the same id in the friend
                    // tables links the child rows, whichever friend the recipe came from.
                    String queryIngredient = "SELECT * FROM " + FRIENDSINGREDIENT + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipe.getRecipeId()});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    String queryStep = "SELECT * FROM " + FRIENDSSTEP + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipe.getRecipeId()});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    mRecipes.add(recipe);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return mRecipes;
    }

    /**
     * Get recipe names for friend
     */
    public String[] getAllRecipesNameForFriend(String userId) {
        // Returns an empty array, never null, when the friend has no recipes or the query fails.
        // That differs from getAllFriendsUserId, which returns null.
        List<String> mRecipes = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selectQuery = "SELECT title FROM " + FRIENDSRECIPE + " WHERE " + USERID + " = ?;";
            Cursor c = db.rawQuery(selectQuery, new String[]{userId});
            if (c != null) {
                c.moveToFirst();
            }
            if (c.getCount() > 0) {
                mRecipes = new ArrayList<String>();
                do {
                    mRecipes.add(c.getString(c.getColumnIndex(TITLE)));
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        // A failure partway still returns the titles read before it.
        return (mRecipes != null) ? mRecipes.toArray(new String[mRecipes.size()]) : new String[0];
    }

    /**
     * Add friend recipe to Sqlite
     */
    public boolean addFriendRecipe(Recipe recipe) {
        // Replaces one friend recipe by id without a transaction. The old FRIENDSRECIPE row is
        // deleted and the new one inserted, then ingredients and steps are cleared and written
        // again. The return value reflects only the recipe insert. FRIENDS_TAGS is not written
        // here.
        if (recipe != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                // Deleting first turns the insert into a replacement. Without it a second call
                // would leave two rows with one id, and the single-recipe readers read only the
                // first.
                db.delete(FRIENDSRECIPE, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});

                ContentValues values = new ContentValues();

                values.put(RECIPEID, recipe.getRecipeId());
                values.put(TITLE, recipe.getTitle());
                values.put(PORTIONS, recipe.getPortions());
                values.put(TIME, recipe.getTime());
                values.put(DESCRIPTION, recipe.getDescription());
                values.put(IMAGENAME, recipe.getImageName());
                values.put(CREATEDAT, recipe.getCreatedAt());
                values.put(PUBLIC, recipe.getPublic());
                values.put(USERID, recipe.getUserId());
                values.put(SOURCE, recipe.getSource());
                values.put(VIDEOURL, recipe.getVideoUrl());
                values.put(TIMEEXTRA, recipe.getTimeExtra());
                values.put(RATING, recipe.getRating());
                values.put(CALORIES, recipe.getCalories());
                values.put(PROTEIN, recipe.getProtein());
                values.put(FAT, recipe.getFat());
                values.put(CARBOHYDRATES, recipe.getCarbohydrates());
                values.put(NUTRITIONEXTRA, recipe.getNutritionExtra());

                // insert row
                boolean result = db.insert(FRIENDSRECIPE, null, values) > 0;


                // Child deletes come after the recipe insert, so if that insert failed and
                // returned -1 the children are still rewritten.
                db.delete(FRIENDSINGREDIENT, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                if (recipe.getIngredients() != null) {
                    for (Ingredient ingr : recipe.getIngredients()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(RECIPEID, recipe.getRecipeId());
                        values2.put(TEXT, ingr.getText());
                        values2.put(HEADER, ingr.getHeader());
                        db.insert(FRIENDSINGREDIENT, null, values2);
                    }
                }

                db.delete(FRIENDSSTEP, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                if (recipe.getSteps() != null) {
                    for (String step : recipe.getSteps()) {
                        ContentValues values2 = new ContentValues();
                        values2.put(RECIPEID, recipe.getRecipeId());
                        values2.put(TEXT, step);
                        db.insert(FRIENDSSTEP, null, values2);
                    }
                }
                // The value comes from the recipe insert alone; inserts of ingredient and step
                // rows that return -1 do not change it.
                return result;
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            }
        }
        return false;
    }



    /*  LATEST FRIEND RECIPES  */

    /**
     * Set latest friend recipes
     */
    public void updateLatestFriendRecipe(Recipe[] recipes) {
        // delete is true and userid is null, so updateRecipes empties all four latest-friends
        // tables before inserting. The array fully replaces the previous cache, and an empty array
        // leaves it empty. The boolean result is discarded.
        updateRecipes(recipes, true, LATESTFRIENDSRECIPE, LATESTFRIENDSINGREDIENT, LATESTFRIENDSTEP, LATEST_FRIENDS_TAGS, "updateLatestFriendRecipe", null);
    }


    /**
     * Get latest friend recipes
     */
    public List<Recipe> getLatestFriendRecipes(int limit) {
        // Returns the newest CREATEDAT first, at most limit rows. SQLite treats a negative LIMIT
        // as no limit, and 0 returns no rows, which comes back as null.
        return getRecipeList(LATESTFRIENDSRECIPE, LATESTFRIENDSINGREDIENT, LATESTFRIENDSTEP, LATEST_FRIENDS_TAGS, "getLatestFriendRecipes", limit);
    }

    /**
     * Get a latest friend recipe
     */
    public Recipe getLatestFriendRecipe(String recipeId) {
        // Uses the latest-friends table set. An empty id gives null without a query.
        return getRecipeObject(recipeId, LATESTFRIENDSRECIPE, LATESTFRIENDSINGREDIENT, LATESTFRIENDSTEP, LATEST_FRIENDS_TAGS, "getLatestFriendRecipe");
    }


    /*  LATEST EXPLORE RECIPES  */

    /**
     * Get latest explore recipes
     */
    public List<ExploreRecipe> getLatestExploreRecipes(int limit) {
        // Passes 0 as the offset and limit as the count, so limit 10 becomes 'LIMIT 0,10'. A limit
        // of 0 makes both values zero, which getExploreRecipeList treats as no LIMIT at all, so
        // every row is returned; getLatestFriendRecipes with 0 returns nothing.
        return getExploreRecipeList(LASTEXPLORERECIPE, LASTEXPLOREINGREDIENT, LASTEXPLORESTEP, LASTEXPLORE_TAGS, "getLatestExploreRecipes", 0, limit);
    }


    /*  BUYLIST  */


    /**
     * Add BuyList to Sqlite
     */
    public void updateBuyList(BuyList[] blStructure) {
        // Replaces every list and every item in one transaction. null keeps the current data, and
        // an empty array clears both tables. Each item is stored under its own getListId value, so
        // an item joins whichever list id it carries.
        if (blStructure != null) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // If an exception happens before the commit mark, the rollback restores both
                // tables to their previous contents.
                db.beginTransactionNonExclusive();
                db.delete(BUYLIST, null, null);
                db.delete(BUYLISTITEM, null, null);
                for (BuyList bl : blStructure) {
                    ContentValues values = new ContentValues();
                    values.put(LISTID, bl.getListId());
                    values.put(LISTNAME, bl.getListName());
                    // TIMESTAMP is put even when null, which stores NULL instead of the
                    // CURRENT_TIMESTAMP default. SYNCHRONISED is not put, so every new row takes
                    // its default of 1.
                    values.put(TIMESTAMP, bl.getTimeStamp());

                    db.insert(BUYLIST, null, values);

                    if (bl.getBuyListItem() != null) {
                        for (BuyListItem item : bl.getBuyListItem()) {
                            ContentValues values2 = new ContentValues();
                            // The item's own list id is used here, not bl.getListId(); the array
                            // form of updateBuyList relies on the items carrying matching ids.
                            values2.put(LISTID, item.getListId());
                            values2.put(ITEMTEXT, item.getItemText());
                            values2.put(BOUGHT, item.getBought());

                            db.insert(BUYLISTITEM, null, values2);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * New BuyList to Sqlite
     */
    public void newBuyList(BuyList bl) {
        // Adds one list without removing any others and without a transaction.
        if (bl != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();

                ContentValues values = new ContentValues();
                // A list id of 0 counts as unset: LISTID is left out and, being the INTEGER
                // PRIMARY KEY, gets the next rowid from SQLite. A non-zero id that already exists
                // makes insert return -1, and the items below are still inserted.
                if (bl.getListId() != 0)
                    values.put(LISTID, bl.getListId());
                values.put(LISTNAME, bl.getListName());
                // A null timestamp is left out, so the column's CURRENT_TIMESTAMP default applies.
                // SYNCHRONISED takes its default of 1.
                if (bl.getTimeStamp() != null)
                    values.put(TIMESTAMP, bl.getTimeStamp());

                db.insert(BUYLIST, null, values);

                if (bl.getBuyListItem() != null) {
                    for (BuyListItem item : bl.getBuyListItem()) {
                        ContentValues values2 = new ContentValues();
                        // Items use their own getListId, not the id the insert just assigned,
                        // because the insert's return value is not read.
                        values2.put(LISTID, item.getListId());
                        values2.put(ITEMTEXT, item.getItemText());
                        values2.put(BOUGHT, item.getBought());

                        db.insert(BUYLISTITEM, null, values2);
                    }
                }
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            }
        }
    }

    /**
     * Rewrites one list in place inside a transaction. Name and timestamp are updated, every item
     * of that list is deleted, and the given items are inserted under bl.getListId(), overriding
     * the ids the items carry. SYNCHRONISED is left as it was. If no list has that id, the update
     * changes nothing but the items are still inserted.
     */
    public void updateBuyList(BuyList bl) {
        if (bl != null) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();
                ContentValues cv = new ContentValues();
                cv.put(LISTNAME, bl.getListName());
                cv.put(TIMESTAMP, bl.getTimeStamp());
                // The list id is an int concatenated into the WHERE clause. A null timestamp from
                // the list is written as NULL.
                db.update(BUYLIST, cv, LISTID + " = " + bl.getListId(), null);

                db.delete(BUYLISTITEM, LISTID + " = " + bl.getListId(), null);

                if (bl.getBuyListItem() != null) {
                    for (BuyListItem item : bl.getBuyListItem()) {
                        ContentValues values2 = new ContentValues();
                        // Using the list's id rather than the item's keeps every rewritten item
                        // under this list, even if the items arrived with other ids.
                        values2.put(LISTID, bl.getListId());
                        values2.put(ITEMTEXT, item.getItemText());
                        values2.put(BOUGHT, item.getBought());

                        db.insert(BUYLISTITEM, null, values2);
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets SYNCHRONISED to 0 for one list. A null id does nothing. Rows start at 1 from the column
     * default, and only inserting the list again, as the array form of updateBuyList does, brings
     * the value back to 1.
     */
    public void updateBuyListSync(Integer listid) {
        if (listid != null) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = new ContentValues();
                // 0 is the only value any method here writes explicitly, and the column default
                // supplies 1 on insert.
                cv.put(SYNCHRONISED, 0);
                db.update(BUYLIST, cv, LISTID + " = " + listid, null);
            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            }
        }
    }

    public ArrayList<BuyList> getBuyLists() {
        // Never returns null: no lists or an early failure give an empty list, and a failure
        // partway returns the lists read so far.
        ArrayList<BuyList> mBuyList = new ArrayList<BuyList>();
        try {
            SQLiteDatabase db = getReadableDatabase();

            // TIMESTAMP DESC compares the stored strings. CURRENT_TIMESTAMP defaults and strings
            // in the same 'YYYY-MM-DD HH:MM:SS' form sort newest first, and NULL timestamps come
            // last.
            String selectQuery = "SELECT * FROM " + BUYLIST + " ORDER BY " + TIMESTAMP + " DESC;";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            // looping through all rows and adding to list
            if (c.getCount() > 0) {
                do {
                    BuyList bl = new BuyList();
                    bl.setListId(c.getInt(c.getColumnIndex(LISTID)));
                    bl.setListName(c.getString(c.getColumnIndex(LISTNAME)));
                    bl.setTimeStamp(c.getString(c.getColumnIndex(TIMESTAMP)));
                    bl.setSynced(c.getInt(c.getColumnIndex(SYNCHRONISED)));

                    // One item query per list, so n lists take n+1 queries. A list without items
                    // keeps the BuyList's starting item value.
                    String queryItem = "SELECT * FROM " + BUYLISTITEM + " WHERE " + LISTID + " = " + bl.getListId() + ";";
                    Cursor cItem = db.rawQuery(queryItem, null);
                    if (cItem.getCount() > 0) {
                        ArrayList<BuyListItem> blItems = new ArrayList<BuyListItem>();
                        if (cItem.moveToFirst()) {
                            do {
                                BuyListItem blItem = new BuyListItem();
                                blItem.setItemText(cItem.getString(cItem.getColumnIndex(ITEMTEXT)));
                                blItem.setBought(cItem.getInt(cItem.getColumnIndex(BOUGHT)));
                                blItem.setListId(cItem.getInt(cItem.getColumnIndex(LISTID)));
                                blItems.add(blItem);
                            } while (cItem.moveToNext());
                        }
                        bl.setBuyListItem(blItems);
                    }
                    cItem.close();
                    mBuyList.add(bl);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return mBuyList;
    }

    /**
     * Get buylist for id
     */
    public BuyList getBuyList(int listid) {
        // Returns null when no list has that id or on failure. Its items are loaded the same way
        // as in getBuyLists.
        BuyList mBuyList = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            String selectQuery = "SELECT * FROM " + BUYLIST + " WHERE " + LISTID + " = " + listid + ";";
            Cursor c = db.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();
            if (c.getCount() > 0) {
                mBuyList = new BuyList();
                mBuyList.setListId(c.getInt(c.getColumnIndex(LISTID)));
                mBuyList.setListName(c.getString(c.getColumnIndex(LISTNAME)));
                mBuyList.setTimeStamp(c.getString(c.getColumnIndex(TIMESTAMP)));
                mBuyList.setSynced(c.getInt(c.getColumnIndex(SYNCHRONISED)));

                String queryItem = "SELECT * FROM " + BUYLISTITEM + " WHERE " + LISTID + " = " + mBuyList.getListId() + ";";
                Cursor cItem = db.rawQuery(queryItem, null);
                if (cItem.getCount() > 0) {
                    ArrayList<BuyListItem> blItems = new ArrayList<BuyListItem>();
                    if (cItem.moveToFirst()) {
                        do {
                            BuyListItem blItem = new BuyListItem();
                            blItem.setItemText(cItem.getString(cItem.getColumnIndex(ITEMTEXT)));
                            blItem.setBought(cItem.getInt(cItem.getColumnIndex(BOUGHT)));
                            blItem.setListId(cItem.getInt(cItem.getColumnIndex(LISTID)));
                            blItems.add(blItem);
                        } while (cItem.moveToNext());
                    }
                    mBuyList.setBuyListItem(blItems);
                }
                cItem.close();
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return mBuyList;
    }

    /*
       CATEGORY / RECIPE
     */

    /**
     * Update CategoryId
     */
    public void updateCategoryId(String recipeId, String categoryId) {
        // categoryId arrives as a String and goes into the INTEGER column. SQLite's type affinity
        // stores numeric text as an integer, so '7' is saved as 7 and getAllRecipesByCategoryId(7)
        // later matches it. Text that is not a number stays text and matches no integer filter.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            // ContentValues keeps the String type. The conversion to a number happens in SQLite
            // when the row is written.
            cv.put(CATEGORYID, categoryId);
            db.update(RECIPE, cv, RECIPEID + " = ?", new String[]{recipeId});
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }

    /**
     * Delete Category
     */
    public boolean deleteCategory(int id) {
        // Removes only the category row. Recipes keep their CATEGORYID value, so
        // getAllRecipesByCategoryId with the deleted id still returns them.
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // delete row
            if (db.delete(CATEGORIES, CATEGORYID + " = " + id, null) > 0) {
                result = true;
            }
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return result;
    }

    /**
     * Delete BuyList
     */
    public boolean deleteBuyList(int listid) {
        // Deletes the items first, then the list. The result reflects only the list delete, so an
        // id that has items but no list row returns false after removing those items. No
        // transaction joins the two deletes.
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(BUYLISTITEM, LISTID + " = " + listid, null);
            // A positive count means the list row existed, whatever the item delete above removed.
            if (db.delete(BUYLIST, LISTID + " = " + listid, null) > 0) {
                result = true;
            }
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
        return result;
    }

    /* Set public for recipe and update user lastModified
    */
    public void updatePublicForRecipe(String recipeid, int isPublic, String lastModified) {
        // Two separate updates without a transaction: PUBLIC on the matching recipe, then
        // LASTMODIFIED on the USER row.
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues args = new ContentValues();
        args.put(PUBLIC, isPublic);
        ContentValues cv = new ContentValues();
        cv.put(LASTMODIFIED, lastModified);
        try {
            db.update(RECIPE, args, RECIPEID + " = ?", new String[]{recipeid});
            // Runs even if no recipe matched the id, so the user's LASTMODIFIED changes in either
            // case.
            db.update(USER, cv, null, null);
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }

    /**
     * Set rating for recipe
     */
    public void updateRating(String recipeId, float rating) {
        // Stores the float in the REAL column of RECIPE only. Cached friend and explore copies of
        // the same id keep their own rating.
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues args = new ContentValues();
        args.put(RATING, rating);
        try {
            db.update(RECIPE, args, RECIPEID + " = ?", new String[]{recipeId});
        } catch (SQLiteException se) {
            Logger.e(se, se.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception ec) {
            Logger.e(ec, ec.getMessage());
        }
    }

/*

EXPLORE RECIPES

 */

    /**
     * updateExploreRecipes
     */
    public void updateExploreRecipes(List<ExploreRecipe> exploreList, boolean delete) {
        // toArray runs before any try, so a null list throws to the caller. The array is typed
        // Recipe but holds ExploreRecipe objects, which updateRecipes casts back to read the
        // explore-only columns. With delete false the rows are appended, and nothing stops the
        // same recipe id from being stored twice.
        updateRecipes(exploreList.toArray(new Recipe[exploreList.size()]), delete, EXPLORERECIPE, EXPLOREINGREDIENT, EXPLORESTEP, EXPLORE_TAGS, "updateExploreRecipes", null);
    }

    /**
     * updateLastExploreRecipes
     */
    public void updateLastExploreRecipes(List<ExploreRecipe> exploreList, boolean delete) {
        // Same as updateExploreRecipes but against the last-explore table set. delete true
        // replaces that cache wholesale.
        updateRecipes(exploreList.toArray(new Recipe[exploreList.size()]), delete, LASTEXPLORERECIPE, LASTEXPLOREINGREDIENT, LASTEXPLORESTEP, LASTEXPLORE_TAGS, "updateLastExploreRecipes", null);
    }

    /**
     * Get a exploreRecipe
     */
    public ExploreRecipe getExploreRecipe(String recipeId) {
        // Reads the explore columns (name, profile picture and the two account id columns) along
        // with the common ones. An empty id returns null.
        return getExploreRecipeObject(recipeId, EXPLORERECIPE, EXPLOREINGREDIENT, EXPLORESTEP, EXPLORE_TAGS, "getExploreRecipe");
    }

    /**
     * Get all exploreRecipes
     */
    public List<ExploreRecipe> getAllExploreRecipes(int limitDown, int limitUp) {
        // limitDown is the number of rows skipped and limitUp the number returned, because SQLite
        // reads 'LIMIT a,b' as offset a, count b. Example: (20, 10) gives rows 21 to 30, (0, 0)
        // gives every row, and (20, 0) gives none, so the result is null.
        return getExploreRecipeList(EXPLORERECIPE, EXPLOREINGREDIENT, EXPLORESTEP, EXPLORE_TAGS, "getAllExploreRecipes", limitDown, limitUp);
    }

    /**
     * Get a LastExploreRecipe
     */
    public ExploreRecipe getLastExploreRecipe(String recipeId) {
        // Looks up one recipe in the last-explore cache, and returns null for an empty id.
        return getExploreRecipeObject(recipeId, LASTEXPLORERECIPE, LASTEXPLOREINGREDIENT, LASTEXPLORESTEP, LASTEXPLORE_TAGS, "getLastExploreRecipe");
    }

    /**
     * Get all last exploreRecipes
     */
    public List<ExploreRecipe> getAllLastExploreRecipes(int limitDown, int limitUp) {
        // Same paging rules as getAllExploreRecipes, applied to the last-explore tables.
        return getExploreRecipeList(LASTEXPLORERECIPE, LASTEXPLOREINGREDIENT, LASTEXPLORESTEP, LASTEXPLORE_TAGS, "getAllLastExploreRecipes", limitDown, limitUp);
    }

    /**
     * Add or update recipes
     */
    private boolean updateRecipes(Recipe[] recipes, boolean delete, String TABLENAME, String INGREDIENTTABLE, String STEPTABLE, String TAGSTABLE, String methodname, String userid) {
        // Shared writer for every recipe-shaped table group; it returns true only when the
        // transaction commits. delete and userid choose one of three modes. Delete with a userid
        // removes that user's rows from FRIENDSRECIPE, whatever TABLENAME is, and clears each
        // recipe's children just before rewriting them. Delete without a userid empties all four
        // given tables. Without delete, rows are only appended.
        boolean result = false;
        if (recipes != null) {
            final long startTime = System.currentTimeMillis();
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();

                // updateFriendsRecipes takes this first branch, while updateLatestFriendRecipe and
                // the explore updates called with true take the table-wide one.
                if (delete && userid != null) {
                    db.delete(FRIENDSRECIPE, USERID + " = ?", new String[]{userid});
                } else if (delete) {
                    // Clearing all four tables together keeps the child tables from holding rows
                    // for recipes that are no longer in TABLENAME.
                    db.delete(TABLENAME, null, null);
                    db.delete(INGREDIENTTABLE, null, null);
                    db.delete(STEPTABLE, null, null);
                    db.delete(TAGSTABLE, null, null);
                }

                // A null element throws NullPointerException at its first getter. The catch logs
                // it, and the rollback undoes every delete and insert of this call.
                for (Recipe recipe : recipes) {
                    ContentValues values = new ContentValues();

                    values.put(RECIPEID, recipe.getRecipeId());
                    values.put(TITLE, recipe.getTitle());
                    values.put(PORTIONS, recipe.getPortions());
                    values.put(TIME, recipe.getTime());
                    values.put(DESCRIPTION, recipe.getDescription());
                    values.put(IMAGENAME, recipe.getImageName());
                    values.put(CREATEDAT, recipe.getCreatedAt());
                    values.put(PUBLIC, recipe.getPublic());
                    values.put(USERID, recipe.getUserId());
                    values.put(SOURCE, recipe.getSource());
                    values.put(VIDEOURL, recipe.getVideoUrl());
                    values.put(TIMEEXTRA, recipe.getTimeExtra());
                    values.put(RATING, recipe.getRating());
                    values.put(CALORIES, recipe.getCalories());
                    values.put(PROTEIN, recipe.getProtein());
                    values.put(FAT, recipe.getFat());
                    values.put(CARBOHYDRATES, recipe.getCarbohydrates());
                    values.put(NUTRITIONEXTRA, recipe.getNutritionExtra());

                    // CATEGORYID is put only for RECIPE. The friends, latest-friends and explore
                    // tables have no such column, and putting it there would make insert return -1
                    // and drop the row.
                    if (TABLENAME.equals(RECIPE)) {
                        values.put(CATEGORYID, recipe.getCategoryId());
                    }

                    // The cast assumes every recipe bound for an explore table is an
                    // ExploreRecipe. Any other Recipe throws ClassCastException, which the general
                    // catch logs before the rollback.
                    if (TABLENAME.equals(EXPLORERECIPE) || TABLENAME.equals(LASTEXPLORERECIPE)) {
                        values.put(FACEBOOKID, ((ExploreRecipe) recipe).getFacebookId());
                        values.put(GOOGLEID, ((ExploreRecipe) recipe).getGoogleId());
                        values.put(EXPLORENAME, ((ExploreRecipe) recipe).getName());
                        values.put(PROFILEPIC, ((ExploreRecipe) recipe).getProfilePic());
                    }

                    // insert row
                    db.insert(TABLENAME, null, values);

                    // Per-recipe child deletes run only in the userid mode, where no table-wide
                    // clear happened. In append mode, the child rows of a recipe id that is
                    // already stored are added again next to the old ones.
                    if (delete && userid != null) {
                        db.delete(INGREDIENTTABLE, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                    }
                    if (recipe.getIngredients() != null) {
                        for (Ingredient ingr : recipe.getIngredients()) {
                            ContentValues values2 = new ContentValues();
                            values2.put(RECIPEID, recipe.getRecipeId());
                            values2.put(TEXT, ingr.getText());
                            values2.put(HEADER, ingr.getHeader());
                            db.insert(INGREDIENTTABLE, null, values2);
                        }
                    }
                    if (delete && userid != null) {
                        db.delete(STEPTABLE, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                    }
                    if (recipe.getSteps() != null) {
                        for (String step : recipe.getSteps()) {
                            ContentValues values2 = new ContentValues();
                            values2.put(RECIPEID, recipe.getRecipeId());
                            values2.put(TEXT, step);
                            db.insert(STEPTABLE, null, values2);
                        }
                    }
                    if (delete && userid != null) {
                        db.delete(TAGSTABLE, RECIPEID + " = ?", new String[]{recipe.getRecipeId()});
                    }
                    if (recipe.getTags() != null) {
                        for (String tag : recipe.getTags()) {
                            ContentValues values2 = new ContentValues();
                            values2.put(RECIPEID, recipe.getRecipeId());
                            values2.put(TAGSTEXT, tag);
                            db.insert(TAGSTABLE, null, values2);
                        }
                    }
                }
                // Reached only when no statement threw. Individual inserts that returned -1 do not
                // prevent the commit.
                db.setTransactionSuccessful();

                final long endTime = System.currentTimeMillis();
                // Logs through android.util.Log with a tag that includes methodname;
                // updateFriendsRecipes passes an empty name.
                Log.d("Sqlite BenchMark - " + methodname, "Total execution time: " + (endTime - startTime) + "ms");
                result = true;

            } catch (SQLiteException se) {
                Logger.e(se, se.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception ec) {
                Logger.e(ec, ec.getMessage());
            } finally {
                // Runs on every path, so the transaction started above is always closed, committed
                // or rolled back, before the method returns.
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Get exploreRecipe object
     */
    private ExploreRecipe getExploreRecipeObject(String recipeId, String tablename, String ingredienttable, String steptable, String tagstable, String methodname) {
        // Reads one recipe, with the explore-only columns, from whichever table set is named. The
        // table must have EXPLORENAME, FACEBOOKID, GOOGLEID and PROFILEPIC, or getColumnIndex
        // gives -1, the read throws and the result is null.
        SQLiteDatabase db = this.getReadableDatabase();
        ExploreRecipe recipe = null;
        // The check is outside the try: an empty id returns null without a query, and a null id
        // throws NullPointerException to the caller.
        if (!recipeId.isEmpty()) {
            try {
                String selectQuery = "SELECT * FROM " + tablename + " WHERE " + RECIPEID + " = ?;";
                Cursor c = db.rawQuery(selectQuery, new String[]{recipeId});
                if (c != null)
                    c.moveToFirst();

                if (c.getCount() > 0) {
                    recipe = new ExploreRecipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setName(c.getString(c.getColumnIndex(EXPLORENAME)));
                    recipe.setFacebookId(c.getString(c.getColumnIndex(FACEBOOKID)));
                    recipe.setGoogleId(c.getString(c.getColumnIndex(GOOGLEID)));
                    recipe.setProfilePic(c.getString(c.getColumnIndex(PROFILEPIC)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    String queryIngredient = "SELECT * FROM " + ingredienttable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipeId});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    String queryStep = "SELECT * FROM " + steptable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipeId});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    String queryTag = "SELECT * FROM " + tagstable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTag = db.rawQuery(queryTag, new String[]{recipeId});
                    if (cTag.getCount() > 0) {
                        List<String> tagList = new ArrayList<String>();
                        if (cTag.moveToFirst()) {
                            do {
                                tagList.add(cTag.getString(cTag.getColumnIndex(TAGSTEXT)));
                            } while (cTag.moveToNext());
                        }
                        recipe.setTags(tagList.toArray(new String[tagList.size()]));
                    }
                    cTag.close();
                }
                c.close();
            } catch (SQLiteException e) {
                Logger.e(e, e.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return recipe;
    }

    /**
     * Get recipe object
     */
    private Recipe getRecipeObject(String recipeId, String tablename, String ingredienttable, String steptable, String tagstable, String methodname) {
        // Generic single-recipe reader for any table set that shares the common recipe columns.
        // Empty and null ids behave as in getExploreRecipeObject.
        SQLiteDatabase db = this.getReadableDatabase();
        Recipe recipe = null;
        if (!recipeId.isEmpty()) {
            try {
                String selectQuery = "SELECT * FROM " + tablename + " WHERE " + RECIPEID + " = ?;";
                Cursor c = db.rawQuery(selectQuery, new String[]{recipeId});
                if (c != null)
                    c.moveToFirst();

                if (c.getCount() > 0) {
                    recipe = new Recipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    // CATEGORYID is read only for RECIPE because the other recipe tables lack the
                    // column, and reading a missing column would throw.
                    if (tablename.equals(RECIPE)) {
                        recipe.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                    }

                    String queryIngredient = "SELECT * FROM " + ingredienttable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipeId});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    String queryStep = "SELECT * FROM " + steptable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipeId});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    String queryTag = "SELECT * FROM " + tagstable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTag = db.rawQuery(queryTag, new String[]{recipeId});
                    if (cTag.getCount() > 0) {
                        List<String> tagList = new ArrayList<String>();
                        if (cTag.moveToFirst()) {
                            do {
                                tagList.add(cTag.getString(cTag.getColumnIndex(TAGSTEXT)));
                            } while (cTag.moveToNext());
                        }
                        recipe.setTags(tagList.toArray(new String[tagList.size()]));
                    }
                    cTag.close();
                }
                c.close();
            } catch (SQLiteException e) {
                Logger.e(e, e.getMessage());
            } catch (IllegalStateException e) {
                Logger.e(e, e.getMessage());
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return recipe;
    }

    /**
     * Get ExploreRecipeList
     */
    private List<ExploreRecipe> getExploreRecipeList(String tablename, String ingredienttable, String steptable, String tagstable, String methodname, int limitDown, int limitUp) {
        // Returns null, not an empty list, when the requested range holds no rows or a query
        // fails.
        List<ExploreRecipe> mRecipes = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery;
            // Both values zero means the whole table. Any other pair becomes 'LIMIT offset,count'.
            // A negative count means no limit in SQLite, so (5, -1) returns every row after the
            // first five.
            if (limitDown == 0 && limitUp == 0) {
                selectQuery = "SELECT * FROM " + tablename + ";";
            } else {
                // There is no ORDER BY, so the order is whatever SQLite's scan gives. Paging with
                // successive offsets relies on that order staying the same between calls.
                selectQuery = "SELECT * FROM " + tablename + " LIMIT " + limitDown + "," + limitUp + ";";
            }
            // Both ints are concatenated into the SQL, so the query text always holds plain
            // numbers.
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null) {
                c.moveToFirst();
            }
            if (c.getCount() > 0) {
                mRecipes = new ArrayList<ExploreRecipe>();
                do {
                    ExploreRecipe recipe = new ExploreRecipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setName(c.getString(c.getColumnIndex(EXPLORENAME)));
                    recipe.setFacebookId(c.getString(c.getColumnIndex(FACEBOOKID)));
                    recipe.setGoogleId(c.getString(c.getColumnIndex(GOOGLEID)));
                    recipe.setProfilePic(c.getString(c.getColumnIndex(PROFILEPIC)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    //ingredients
                    String queryIngredient = "SELECT * FROM " + ingredienttable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipe.getRecipeId()});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    //steps
                    String queryStep = "SELECT * FROM " + steptable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipe.getRecipeId()});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    //tags
                    String queryTag = "SELECT * FROM " + tagstable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTag = db.rawQuery(queryTag, new String[]{recipe.getRecipeId()});
                    if (cTag.getCount() > 0) {
                        List<String> tagList = new ArrayList<String>();
                        if (cTag.moveToFirst()) {
                            do {
                                tagList.add(cTag.getString(cTag.getColumnIndex(TAGSTEXT)));
                            } while (cTag.moveToNext());
                        }
                        recipe.setTags(tagList.toArray(new String[tagList.size()]));
                    }
                    cTag.close();

                    mRecipes.add(recipe);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return mRecipes;
    }

    /**
     * Get RecipeList
     */
    private List<Recipe> getRecipeList(String tablename, String ingredienttable, String steptable, String tagstable, String methodname, int limit) {
        // limit goes straight into LIMIT, with the newest CREATEDAT first compared as text.
        // Returns null when no rows come back.
        List<Recipe> mRecipes = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Example: limit 20 on the latest-friends table builds '... ORDER BY createdat DESC
            // LIMIT 20;'.
            String selectQuery = "SELECT * FROM " + tablename + " ORDER BY " + CREATEDAT + " DESC LIMIT " + limit + ";";
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null) {
                c.moveToFirst();
            }
            if (c.getCount() > 0) {
                mRecipes = new ArrayList<Recipe>();
                do {
                    Recipe recipe = new Recipe();
                    recipe.setRecipeId(c.getString(c.getColumnIndex(RECIPEID)));
                    recipe.setTitle(c.getString(c.getColumnIndex(TITLE)));
                    recipe.setTime(c.getInt(c.getColumnIndex(TIME)));
                    recipe.setPortions(c.getInt(c.getColumnIndex(PORTIONS)));
                    recipe.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
                    recipe.setCreatedAt(c.getString(c.getColumnIndex(CREATEDAT)));
                    recipe.setPublic(c.getInt(c.getColumnIndex(PUBLIC)));
                    recipe.setImageName(c.getString(c.getColumnIndex(IMAGENAME)));
                    recipe.setUserId(c.getString(c.getColumnIndex(USERID)));
                    recipe.setSource(c.getString(c.getColumnIndex(SOURCE)));
                    recipe.setVideoUrl(c.getString(c.getColumnIndex(VIDEOURL)));
                    recipe.setTimeExtra(c.getString(c.getColumnIndex(TIMEEXTRA)));
                    recipe.setRating(c.getFloat(c.getColumnIndex(RATING)));
                    recipe.setCalories(c.getInt(c.getColumnIndex(CALORIES)));
                    recipe.setProtein(c.getInt(c.getColumnIndex(PROTEIN)));
                    recipe.setFat(c.getInt(c.getColumnIndex(FAT)));
                    recipe.setCarbohydrates(c.getInt(c.getColumnIndex(CARBOHYDRATES)));
                    recipe.setNutritionExtra(c.getString(c.getColumnIndex(NUTRITIONEXTRA)));

                    // The same table check as in getRecipeObject; only RECIPE rows carry a
                    // category to read.
                    if (tablename.equals(RECIPE)) {
                        recipe.setCategoryId(c.getInt(c.getColumnIndex(CATEGORYID)));
                    }

                    //ingredients
                    String queryIngredient = "SELECT * FROM " + ingredienttable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cIngredient = db.rawQuery(queryIngredient, new String[]{recipe.getRecipeId()});
                    if (cIngredient.getCount() > 0) {
                        List<Ingredient> ingredientList = new ArrayList<Ingredient>();
                        if (cIngredient.moveToFirst()) {
                            do {
                                Ingredient ingredient = new Ingredient();
                                ingredient.setText(cIngredient.getString(cIngredient.getColumnIndex(TEXT)));
                                ingredient.setHeader(cIngredient.getInt(cIngredient.getColumnIndex(HEADER)));
                                ingredientList.add(ingredient);
                            } while (cIngredient.moveToNext());
                        }
                        recipe.setIngredients(ingredientList);
                    }
                    cIngredient.close();

                    //steps
                    String queryStep = "SELECT * FROM " + steptable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cStep = db.rawQuery(queryStep, new String[]{recipe.getRecipeId()});
                    if (cStep.getCount() > 0) {
                        List<String> stepList = new ArrayList<String>();
                        if (cStep.moveToFirst()) {
                            do {
                                stepList.add(cStep.getString(cStep.getColumnIndex(TEXT)));
                            } while (cStep.moveToNext());
                        }
                        recipe.setSteps(stepList.toArray(new String[stepList.size()]));
                    }
                    cStep.close();

                    //tags
                    String queryTag = "SELECT * FROM " + tagstable + " WHERE " + RECIPEID + " = ?;";
                    Cursor cTag = db.rawQuery(queryTag, new String[]{recipe.getRecipeId()});
                    if (cTag.getCount() > 0) {
                        List<String> tagList = new ArrayList<String>();
                        if (cTag.moveToFirst()) {
                            do {
                                tagList.add(cTag.getString(cTag.getColumnIndex(TAGSTEXT)));
                            } while (cTag.moveToNext());
                        }
                        recipe.setTags(tagList.toArray(new String[tagList.size()]));
                    }
                    cTag.close();

                    mRecipes.add(recipe);
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLiteException e) {
            Logger.e(e, e.getMessage());
        } catch (IllegalStateException e) {
            Logger.e(e, e.getMessage());
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return mRecipes;
    }


/*

RESET DATABASE

 */

    /**
     * Resets the user table
     */
    public void resetUser() {
        // Nothing is caught here, so a failure to open or delete reaches the caller. Once the row
        // is gone, getUserid and getUser return null and the USER setters update zero rows.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(USER, null, null);
        // Closing is not final: the helper reopens the connection on the next getReadableDatabase
        // or getWritableDatabase call.
        db.close();
    }

    /**
     * Resets all tables
     */
    public void resetAllTables() {
        // Clears 17 of the 26 tables, one statement at a time and without a transaction.
        // EXPLORERECIPE, EXPLOREINGREDIENT, EXPLORESTEP, LATEST_FRIENDS_TAGS, OFFLINERECIPES and
        // the four LASTEXPLORE tables keep their rows. Exceptions are not caught, so a failure
        // leaves the tables that come after it untouched.
        SQLiteDatabase db = getWritableDatabase();
        //Delete all data
        db.delete(USER, null, null);
        db.delete(INGREDIENT, null, null);
        db.delete(RECIPE, null, null);
        db.delete(STEP, null, null);
        db.delete(FRIENDS, null, null);
        db.delete(FRIENDSRECIPE, null, null);
        db.delete(CATEGORIES, null, null);
        db.delete(LATESTFRIENDSRECIPE, null, null);
        db.delete(BUYLIST, null, null);
        db.delete(BUYLISTITEM, null, null);
        db.delete(LATESTFRIENDSINGREDIENT, null, null);
        db.delete(LATESTFRIENDSTEP, null, null);
        db.delete(FRIENDSINGREDIENT, null, null);
        db.delete(FRIENDSSTEP, null, null);
        db.delete(TAGS, null, null);
        db.delete(FRIENDS_TAGS, null, null);
        db.delete(EXPLORE_TAGS, null, null);
        // As in resetUser, the next database request reopens the connection, so the shared helper
        // stays usable after this call.
        db.close();
    }
}
