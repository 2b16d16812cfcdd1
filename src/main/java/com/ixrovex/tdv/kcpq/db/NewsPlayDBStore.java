/*
 * Defines the SQLite schema for the app's local store. Each nested table class is an eagerly built
 * singleton that holds its column names and a CREATE statement. The static block registers twelve
 * of them in sDbTables, keyed by table name, so a caller can walk the map in a fixed order and
 * call onCreate to build each table or onUpgrade to rebuild it. BaseTable supplies the shared _id
 * and user_id column names and the upgrade sequence of rename, create, copy, drop and seed, with
 * TDVDbUtils doing the table-level work.
 */
package com.ixrovex.tdv.kcpq.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;

public class NewsPlayDBStore {

    /**
     * Keyed by getName(). LinkedHashMap keeps the order of the puts below, so iterating it visits
     * weather first and my_locations last. A second put with a name already present would replace
     * the value but keep the first entry's slot. Java runs static initializers in textual order,
     * so the map exists before the block below fills it.
     */
    static LinkedHashMap<String, BaseTable> sDbTables = new LinkedHashMap<>();

    static {
        // Each getInstance() call first initializes that nested class, which builds its sInstance
        // and its SQL strings. BaseTable, as the superclass, is initialized before it, so _ID and
        // USER_ID are already set when CREATE_SQL is concatenated.
        sDbTables.put(WeatherTable.getInstance().getName(), WeatherTable.getInstance());
        sDbTables.put(NewsTable.getInstance().getName(), NewsTable.getInstance());
        sDbTables.put(SequenceTokenTable.getInstance().getName(), SequenceTokenTable.getInstance());
        sDbTables.put(NewsReloadTimeTable.getInstance().getName(), NewsReloadTimeTable.getInstance());
        sDbTables.put(ResourceCacheTable.getInstance().getName(), ResourceCacheTable.getInstance());
        sDbTables.put(CategoryTable.getInstance().getName(), CategoryTable.getInstance());
        sDbTables.put(MyInterestTable.getInstance().getName(), MyInterestTable.getInstance());
        sDbTables.put(MyPublicationTable.getInstance().getName(), MyPublicationTable.getInstance());
        sDbTables.put(SettingNotificationTable.getInstance().getName(), SettingNotificationTable.getInstance());
        sDbTables.put(SettingLeaguesTable.getInstance().getName(), SettingLeaguesTable.getInstance());
        sDbTables.put(UserTable.getInstance().getName(), UserTable.getInstance());
        sDbTables.put(MyLocationsTable.getInstance().getName(), MyLocationsTable.getInstance());
    }

    /**
     * Saved places. location_name is unique across the whole table, not per user_id, so a plain
     * insert of a name already stored fails with a constraint error under SQLite's default ABORT
     * handling.
     */
    public static final class MyLocationsTable extends BaseTable {

        public static String TABLE_NAME = "my_locations";
        private final static MyLocationsTable sInstance = new MyLocationsTable();

        public static String LOCATION_NAME = "location_name";
        public static String LOCATION_LAT_LONG = "location_lat_long";
        public static String LOCATION_COMPLETE_ADDR = "complete_address";
        /**
         * Latitude and longitude are text columns, as is the combined lat_long value, so numeric
         * comparisons on them in SQL need a cast.
         */
        public static String LOCATION_LAT = "location_lat";
        public static String LOCATION_LONG = "location_long";
        public static String LOCATION_TIME = "location_time";
        public static String LOCATION_STREET = "location_street";
        public static String LOCATION_CITY = "location_city";
        public static String LOCATION_STATE = "location_state";
        public static String LOCATION_COUNTRY = "location_country";
        public static String LOCATION_ZIPCODE = "location_zipCode";

        public static String LOCATION_FREQUENCE = "location_frequency";

        /**
         * location_time and location_frequency are the only integer columns besides _id. Neither
         * has a default, so rows inserted without them hold NULL.
         */
        public static String CREATE_SQL =
                "create table " + TABLE_NAME + " ( "
                        + _ID + " integer primary key autoincrement, "
                        + USER_ID + " text , "
                        + LOCATION_NAME + " text unique ,"
                        + LOCATION_LAT_LONG + " text ,"
                        + LOCATION_COMPLETE_ADDR + " text ,"
                        + LOCATION_STREET + " text ,"
                        + LOCATION_CITY + " text ,"
                        + LOCATION_STATE + " text ,"
                        + LOCATION_COUNTRY + " text ,"
                        + LOCATION_ZIPCODE + " text ,"
                        + LOCATION_LAT + " text ,"
                        + LOCATION_LONG + " text ,"
                        + LOCATION_TIME + " integer ,"
                        + LOCATION_FREQUENCE + " integer "
                        + ") ";

        /**
         * Private, so sInstance stays the only instance and is the one registered in sDbTables.
         */
        private MyLocationsTable() {
        }

        static public MyLocationsTable getInstance() {
            return sInstance;
        }

        /**
         * Supplies the key for sDbTables and the table name that onUpgrade renames and recreates.
         */
        @Override
        String getName() {
            return TABLE_NAME;
        }

        /**
         * Runs the CREATE statement only. SQLite rejects it if a table with this name already
         * exists, which is why onUpgrade moves the old table aside before calling it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }

    /**
     * user_id is unique here, unlike in the other tables, so storing the same id twice conflicts
     * instead of adding a second row.
     */
    public static final class UserTable extends BaseTable {

        public static String TABLE_NAME = "user";
        private final static UserTable sInstance = new UserTable();

        public static String USER_NAME = "user_name";
        public static String EXTERNAL_ID = "external_id";
        /**
         * Stored as an integer with default 0, so a row inserted without this column reads back as
         * 0.
         */
        public static String PAID_SUBSCRIBER = "paidSubscriber";
        public static String CREATE_SQL =
                "create table " + TABLE_NAME + " ( "
                        + _ID + " integer primary key autoincrement, "
                        + USER_ID + " text unique ,"
                        + USER_NAME + " text ,"
                        + PAID_SUBSCRIBER + " integer default 0 ,"
                        + EXTERNAL_ID + " text "
                        + ") ";

        private UserTable() {
        }

        static public UserTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }

    /**
     * league_name is unique across all rows regardless of user_id, so each league name can appear
     * only once in the table.
     */
    public static final class SettingLeaguesTable extends BaseTable {

        public static String TABLE_NAME = "my_leagues";
        private final static SettingLeaguesTable sInstance = new SettingLeaguesTable();

        public static String LEAGUE_NAME = "league_name";
        /**
         * Integer with no default; a row inserted without it holds NULL rather than 0.
         */
        public static String IS_CHECKED = "is_checked";
        public static String CREATE_SQL =
                "create table " + TABLE_NAME + " ( "
                        + _ID + " integer primary key autoincrement, "
                        + USER_ID + " text , "
                        + LEAGUE_NAME + " text unique ,"
                        + IS_CHECKED + " integer "
                        + ") ";

        private SettingLeaguesTable() {
        }

        static public SettingLeaguesTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }

    public static final class SettingNotificationTable extends BaseTable {

        /**
         * Values written to the GET_BREAKING_EMAIL column: 1 for yes, 0 for no.
         */
        public static final int GET_BREAKING_EMAIL_Y = 1;
        public static final int GET_BREAKING_EMAIL_N = 0;

        /**
         * Values written to the GET_NEWS_IN_YOUR_EMAIL column, using the same 1 and 0 encoding.
         */
        public static final int GET_NEWS_IN_YOUR_EMAIL_Y = 1;
        public static final int GET_NEWS_IN_YOUR_EMAIL_N = 0;

        /**
         * Values written to the FREQUENCY column. The column has no default, so a row inserted
         * without it holds NULL rather than either constant.
         */
        public static final int FREQUENCY_ONCE_A_WEEK = 1;
        public static final int FREQUENCY_ONCE_A_MONTH = 2;

        public static String TABLE_NAME = "SETTING_NOTIFICATION_TABLE";
        private final static SettingNotificationTable sInstance = new SettingNotificationTable();

        public static String GET_NEWS_IN_YOUR_EMAIL = "GET_NEWS_IN_YOUR_EMAIL";
        public static String FREQUENCY = "FREQUENCY";
        public static String EMAIL_ADDRESS = "EMAIL_ADDRESS";
        public static String GET_BREAKING_EMAIL = "GET_BREAKING_EMAIL";

        /**
         * No unique constraint besides _id, so several settings rows for one user_id can coexist.
         */
        public static String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + USER_ID + " TEXT, "
                        + GET_NEWS_IN_YOUR_EMAIL + " INTEGER ,"
                        + FREQUENCY + " INTEGER ,"
                        + EMAIL_ADDRESS + " TEXT, "
                        + GET_BREAKING_EMAIL + " INTEGER "
                        + ") ";

        private SettingNotificationTable() {
        }

        static public SettingNotificationTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }

    /**
     * No unique constraint besides _id, so the same publication_code can be stored more than once,
     * even for one user.
     */
    public static final class MyPublicationTable extends BaseTable {

        public static String TABLE_NAME = "my_publication";
        private final static MyPublicationTable sInstance = new MyPublicationTable();

        public static String PUBLICATION_NAME = "publication_name";
        public static String PUBLICATION_CODE = "publication_code";
        public static String IS_SELECT = "is_select";

        /**
         * The column is named paid. It defaults to 0 when an insert omits it.
         */
        public static String PUBLICATION_PAID = "paid";

        public static String CREATE_SQL =
                "create table " + TABLE_NAME + " ( "
                        + _ID + " integer primary key autoincrement, "
                        + USER_ID + " text , "
                        + IS_SELECT + " integer ,"
                        + PUBLICATION_CODE + " text ,"
                        + PUBLICATION_PAID + " integer default 0 ,"
                        + PUBLICATION_NAME + " text  "
                        + ") ";

        private MyPublicationTable() {
        }

        static public MyPublicationTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }

    public static final class MyInterestTable extends BaseTable {

        public static String TABLE_NAME = "my_interest";
        private final static MyInterestTable sInstance = new MyInterestTable();

        /**
         * interest_category, interest_type and interest_name carry no uniqueness, so duplicate
         * interests for a user are accepted.
         */
        public static String INTEREST_CATEGORY = "interest_category";
        public static String INTEREST_NAME = "interest_name";
        public static String INTEREST_TYPE = "interest_type";
        public static String IS_SELECT = "is_select";
        public static String INTEREST_PRIORITY = "interest_priority";

        /**
         * interest_priority is a text column, so ORDER BY on it compares strings: for example,
         * "10" sorts before "9".
         */
        public static String CREATE_SQL =
                "create table " + TABLE_NAME + " ( "
                        + _ID + " integer primary key autoincrement, "
                        + USER_ID + " text , "
                        + INTEREST_CATEGORY + " text ,"
                        + INTEREST_TYPE + " text ,"
                        + INTEREST_PRIORITY + " text ,"
                        + IS_SELECT + " integer ,"
                        + INTEREST_NAME + " text  "
                        + ") ";

        private MyInterestTable() {
        }

        static public MyInterestTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }

    /**
     * category_name is unique but category_id is not. A second row with an existing name conflicts
     * even when its id or user_id differ.
     */
    public static final class CategoryTable extends BaseTable {

        public static String TABLE_NAME = "category";
        private final static CategoryTable sInstance = new CategoryTable();

        public static String CATEGORY_ID = "category_id";
        public static String CATEGORY_NAME = "category_name";
        public static String CATEGORY_SCORE = "category_score";

        public static String CREATE_SQL =
                "create table " + TABLE_NAME + " ( "
                        + _ID + " integer primary key autoincrement, "
                        + CATEGORY_ID + " text ,"
                        + USER_ID + " text , "
                        + CATEGORY_NAME + " text unique,"
                        + CATEGORY_SCORE + " integer"
                        + ") ";

        private CategoryTable() {
        }

        static public CategoryTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }

    }

    /**
     * Maps a resource id to a local file name and path, together with a type and a progress
     * status.
     */
    public static class ResourceCacheTable extends BaseTable {

        public static final String TABLE_NAME = "RESOURCE_CACHE_TABLE";

        public static final String RESOURCE_ID = "RESOURCE_ID";
        public static final String RESOURCE_TYPE = "RESOURCE_TYPE";
        public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
        public static final String FILE_NAME = "FILE_NAME";
        public static final String FILE_PATH = "FILE_PATH";
        public static final String STATUS = "STATUS";
        public static final String ORIGINAL_URI = "ORIGINAL_URI";

        /**
         * Values for RESOURCE_TYPE. The column defaults to 0, so an insert that omits the type
         * counts as TYPE_AUDIO.
         */
        public static final int TYPE_AUDIO = 0;
        public static final int TYPE_PIC = 1;
        public static final int TYPE_TEXT = 2;

        /**
         * Values for STATUS. Its default of 0 equals STATUS_INIT, so a freshly inserted row starts
         * in that state.
         */
        public static final int STATUS_INIT = 0;
        public static final int STATUS_DOWNING = 1;
        public static final int STATUS_DONE = 2;
        public static final int STATUS_ERROR = 3;

        private final static ResourceCacheTable sInstance = new ResourceCacheTable();

        /**
         * ON CONFLICT REPLACE makes an insert with an existing RESOURCE_ID delete the old row and
         * add the new one with a fresh _id, so one resource id never has two rows. Under SQLite's
         * unique rules, rows whose RESOURCE_ID is NULL do not conflict with each other.
         */
        public static String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + RESOURCE_ID + " TEXT, "
                        + RESOURCE_TYPE + " INTEGER DEFAULT 0, "
                        + RESOURCE_TYPE_ID + " TEXT, "
                        + FILE_NAME + " TEXT, "
                        + FILE_PATH + " TEXT, "
                        + STATUS + " INTEGER DEFAULT 0, "
                        + ORIGINAL_URI + " TEXT, "
                        + "CONSTRAINT UK_MSG_ID UNIQUE (" + RESOURCE_ID + ") ON CONFLICT REPLACE  "
                        + ") ";

        private ResourceCacheTable() {
        }

        static public ResourceCacheTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    public static class NewsReloadTimeTable extends BaseTable {

        public static final String TABLE_NAME = "NEWS_RELOAD_TIME_TABLE";

        public static final String RELOAD_TIME = "RELOAD_TIME";
        public static final String BG_RELOAD_TIME = "BG_RELOAD_TIME";

        private final static NewsReloadTimeTable sInstance = new NewsReloadTimeTable();

        /**
         * System.currentTimeMillis() is read once, when this class is initialized, and written
         * into the SQL text as a literal. The default is therefore that instant, not the insert
         * time. SQLite stores the CREATE text, so the table keeps the default from the run in
         * which it was created.
         */
        public static String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + RELOAD_TIME + " INTEGER DEFAULT " + System.currentTimeMillis() + ", "
                        + BG_RELOAD_TIME + " INTEGER DEFAULT 0, "
                        + "CONSTRAINT UK_MSG_ID UNIQUE (" + RELOAD_TIME + ", " + BG_RELOAD_TIME + ") ON CONFLICT REPLACE  "
                        + ") ";

        /**
         * Also built at class initialization, so the seeded row holds the moment the class loaded,
         * not the moment onCreate runs. For example, if the class loads at T and the table is
         * created 5,000 ms later, RELOAD_TIME is still T.
         */
        public static String INSERT_SQL =
                "INSERT INTO " + TABLE_NAME + " (" + RELOAD_TIME + "," + BG_RELOAD_TIME + ") "
                        + "VALUES ( " + System.currentTimeMillis() + ", 0 " + " )";

        private NewsReloadTimeTable() {
        }

        static public NewsReloadTimeTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
            // Seeds one row right after the CREATE. onUpgrade calls onCreate too, so a rebuilt
            // table also gets this row before joinColumns runs. Under the replace-on-conflict
            // pair, a copied row with the same two values would supersede it.
            db.execSQL(INSERT_SQL);
        }
    }

    public static class SequenceTokenTable extends BaseTable {

        public static final String TABLE_NAME = "SEQUENCE_TOKEN_TABLE";

        public static final String NEWS_SEQUENCE_TOKEN = "NEWS_SEQUENCE_TOKEN";

        private final static SequenceTokenTable sInstance = new SequenceTokenTable();

        /**
         * Replace-on-conflict on the token means re-inserting a token that is already stored swaps
         * its row for a new one with a new _id, rather than adding a duplicate.
         */
        public static String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + NEWS_SEQUENCE_TOKEN + " TEXT, "
                        + "CONSTRAINT UK_MSG_ID UNIQUE (" + NEWS_SEQUENCE_TOKEN + ") ON CONFLICT REPLACE  "
                        + ") ";

        private SequenceTokenTable() {
        }

        static public SequenceTokenTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    public static class NewsTable extends BaseTable {

        /**
         * A value for NEWS_TYPE. The column defaults to 0, so rows inserted without a type are not
         * TYPE_RELATED.
         */
        public static final int TYPE_RELATED = 1;

        public static String TABLE_NAME = "NEWS";

        private final static NewsTable sInstance = new NewsTable();

        public static String ID = "ID";
        public static String HEADLINE = "HEADLINE";
        public static String SUMMARY = "SUMMARY";
        public static String HEADLINE_AUDIO_LINK = "HEADLINE_AUDIO_LINK";
        public static String HEADLINE_AUDIO_LINK_R = "HEADLINE_AUDIO_LINK_R";
        public static String SUMMARY_AUDIO_LINK = "SUMMARY_AUDIO_LINK";
        public static String TOPIC_THUMBNAIL = "TOPIC_THUMBNAIL";
        public static String PHOTOS = "PHOTOS";
        public static String AUTHOR = "AUTHOR";
        public static String AFFILIATE = "AFFILIATE";
        public static String AFFILIATE_CODE = "AFFILIATE_CODE";
        public static String PUBLISH_TIME = "PUBLISH_TIME";
        public static String AUTHOR_PIC = "AUTHOR_PIC";
        public static String CONTENT = "CONTENT";
        public static String SOURCE_URL = "SOURCE_URL";
        public static String TOPICS_STRING = "TOPICS_STRING";
        public static String DISPLAY_CATEGORY = "DISPLAY_CATEGORY";
        public static String DISPLAY_CATEGORY_ID = "DISPLAY_CATEGORY_ID";
        public static String SOURCE = "SOURCE";
        public static String LOCATION = "LOCATION";
        public static String HAS_DUPLICATE_ARTICLES = "HAS_DUPLICATE_ARTICLES";
        public static String HAS_RELATED_ARTICLES = "HAS_RELATED_ARTICLES";
        public static String HAS_COMBINED_AUDIO = "HAS_COMBINED_AUDIO";
        public static String NEWS_ORDER = "NEWS_ORDER";
        /**
         * No default, so an insert that omits it leaves NULL rather than 0.
         */
        public static String IS_FAVORITE = "IS_FAVORITE";
        /**
         * Defaults to 1, so a row is marked available unless the insert sets otherwise.
         */
        public static String AVAILABILITY = "AVAILABILITY";
        public static String NEWS_TYPE = "NEWS_TYPE";
        public static String HEADLINE_AUDIO_LINK_CACHE = "HEADLINE_AUDIO_LINK_CACHE";
        public static String HEADLINE_AUDIO_LINK_R_CACHE = "HEADLINE_AUDIO_LINK_R_CACHE";
        public static String SUMMARY_AUDIO_LINK_CACHE = "SUMMARY_AUDIO_LINK_CACHE";

        public static String LANDING_PAGE_LINK = "LANDING_PAGE_LINK";

        /**
         * NEWS_ORDER's default is System.nanoTime(), read once at class initialization and written
         * into the SQL as a literal, so every insert that omits NEWS_ORDER gets the same value.
         * With the unique pair (ID, NEWS_ORDER) set to replace on conflict, two such inserts of
         * the same ID leave only the later row, while distinct NEWS_ORDER values keep both.
         * nanoTime has an arbitrary origin, so the default can be negative.
         */
        public static String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ID + " TEXT, "
                        + USER_ID + " TEXT , "
                        + HEADLINE + " TEXT ,"
                        + SUMMARY + " TEXT ,"
                        + HEADLINE_AUDIO_LINK + " TEXT ,"
                        + HEADLINE_AUDIO_LINK_R + " TEXT ,"
                        + SUMMARY_AUDIO_LINK + " TEXT ,"
                        + TOPIC_THUMBNAIL + " TEXT ,"
                        + PHOTOS + " TEXT ,"
                        + AUTHOR + " TEXT ,"
                        + AFFILIATE + " TEXT ,"
                        + AFFILIATE_CODE + " TEXT ,"
                        + LANDING_PAGE_LINK + " TEXT ,"
                        + PUBLISH_TIME + " TEXT ,"
                        + AUTHOR_PIC + " TEXT ,"
                        + CONTENT + " TEXT ,"
                        + SOURCE_URL + " TEXT ,"
                        + TOPICS_STRING + " TEXT ,"
                        + DISPLAY_CATEGORY + " TEXT ,"
                        + DISPLAY_CATEGORY_ID + " TEXT ,"
                        + SOURCE + " TEXT ,"
                        + LOCATION + " TEXT ,"
                        + HAS_DUPLICATE_ARTICLES + " INTEGER DEFAULT 0, "
                        + HAS_RELATED_ARTICLES + " INTEGER DEFAULT 0, "
                        + HAS_COMBINED_AUDIO + " INTEGER DEFAULT 0, "
                        + IS_FAVORITE + " INTEGER, "
                        + NEWS_ORDER + " INTEGER DEFAULT " + System.nanoTime() + ", "
                        + AVAILABILITY + " INTEGER DEFAULT 1, "
                        + HEADLINE_AUDIO_LINK_CACHE + " TEXT, "
                        + HEADLINE_AUDIO_LINK_R_CACHE + " TEXT, "
                        + SUMMARY_AUDIO_LINK_CACHE + " TEXT, "
                        + NEWS_TYPE + " INTEGER DEFAULT 0, "
                        + "CONSTRAINT UK_MSG_ID UNIQUE (" + ID + "," + NEWS_ORDER + ") ON CONFLICT REPLACE  "
                        + ") ";

        private NewsTable() {
        }

        static public NewsTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    /**
     * The only table here without a user_id column. It has no unique key beyond _id, so repeated
     * inserts add rows rather than replacing them.
     */
    public static class WeatherTable extends BaseTable {

        public static String TABLE_NAME = "weather";

        private final static WeatherTable sInstance = new WeatherTable();

        public static String MP3_URL = "mp3_url";
        public static String CATEGORY = "category";
        public static String LOCATION = "location";
        public static String PRECIPITATION = "precipitation";
        public static String RELATIVE_HUMIDITY = "relative_humidity";
        public static String LOW_TEMP = "low_temp";
        public static String WEATHER = "weather";
        public static String HIGH_TEMP = "high_temp";
        public static String WEATHER_FORECAST_STRING = "weather_forecast_string";
        /**
         * temperature is an integer column, while high_temp and low_temp are text.
         */
        public static String TEMPERATURE = "temperature";

        public static String CREATE_SQL =
                "create table " + TABLE_NAME + " ( "
                        + _ID + " integer primary key autoincrement, "
                        + MP3_URL + " text ,"
                        + CATEGORY + " text ,"
                        + LOCATION + " text ,"
                        + PRECIPITATION + " text ,"
                        + RELATIVE_HUMIDITY + " text ,"
                        + LOW_TEMP + " text ,"
                        + WEATHER + " text ,"
                        + HIGH_TEMP + " text ,"
                        + WEATHER_FORECAST_STRING + " text ,"
                        + TEMPERATURE + " integer  "
                        + ") ";


        private WeatherTable() {
        }

        static public WeatherTable getInstance() {
            return sInstance;
        }

        @Override
        String getName() {
            return TABLE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SQL);
        }
    }

    /**
     * Not registered in sDbTables itself. Each registered subclass overrides getName and onCreate
     * and inherits the upgrade sequence.
     */
    public static class BaseTable {
        /**
         * Column names shared by the subclasses' CREATE strings. _id is the autoincrement primary
         * key in every table above, and user_id appears in all but weather.
         */
        public static String _ID = "_id";
        public static String USER_ID = "user_id";

        /**
         * Returns null unless overridden. Every registered subclass returns its own TABLE_NAME,
         * which is what onUpgrade passes to the utility calls.
         */
        String getName() {
            return null;
        }

        /**
         * Creates nothing by default. Subclasses replace this with their own CREATE and, in one
         * case, a seed insert.
         */
        public void onCreate(SQLiteDatabase db) {
        }

        // Recreates the table under the current schema, carrying over the columns kept from the old one
        void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion, String tempPrefix) {
            // Runs before onCreate because a CREATE TABLE fails while the name is still taken.
            // tempPrefix is what the later join and drop calls receive to reach the old data.
            TDVDbUtils.renameTable(db, getName(), tempPrefix);
            onCreate(db);
            // Must follow onCreate, so the new table exists as the target, and precede dropTable,
            // which is passed the same tempPrefix and would otherwise remove the data first.
            joinColumns(db, tempPrefix, getName());
            TDVDbUtils.dropTable(db, tempPrefix);
            // Seeding hook that runs last, after the old data has been copied and the temporary
            // table dropped. No table here overrides it, so for them it does nothing.
            initTableContent(db);
        }

        void initTableContent(SQLiteDatabase db) {
        }

        /**
         * Package-private wrapper around TDVDbUtils.joinColumns, so a subclass can change how rows
         * are carried over during onUpgrade. None of the tables here override it.
         */
        void joinColumns(SQLiteDatabase db, String tempPrefix, String tableName) {
            TDVDbUtils.joinColumns(db, tempPrefix, tableName);
        }
    }

}
