/*
 * Creates and migrates the local SQLite database "user_data", which holds favorites, their
 * lessons, saved words and translations, lesson results and search history. On first creation
 * onCreate builds every table and index through createTables, then seeds one favorite with a full
 * set of lessons. On later opens with a lower stored version, onUpgrade adds the columns
 * introduced since then. The version passed to the superclass decides which of the two paths runs.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prodict.csenf.R;

import dordelin.alldict.com.base.util.DictionaryUtil;

import app.model.Favorite;
import app.model.Lesson;

class UserDataHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. It needs a
     * new step there and matching columns in createTables, because fresh installs run only
     * createTables.
     */
    static int version = 5;

    private Context context;

    UserDataHelper(Context context) {
        super(context, "user_data", null, version);
        this.context = context;
    }

    /**
     * Public and static so the layout can be built on any open database. It already contains every
     * column that onUpgrade adds up to version 5.
     */
    public static void createTables(SQLiteDatabase db){
        db.execSQL("CREATE TABLE favorite (" +
                "id integer primary key autoincrement   NOT NULL, " +
                "name        TEXT    NOT NULL, " +
                "color       TEXT    NOT NULL, " +
                "date       TEXT    NOT NULL, " +
                "image       TEXT    NOT NULL);");
        db.execSQL("CREATE TABLE lesson (" +
                "id integer primary key autoincrement   NOT NULL, " +
                "type        TEXT    NOT NULL, " +
                "isLearn        integer    NOT NULL, " +
                "range        integer    default 5, " +
                "count        integer    default 0, " +
                "favoriteId           integer   NOT NULL);");
        // audio is nullable and the later columns have defaults, so a word row needs only name,
        // langId, isPrimary and favId.
        db.execSQL("CREATE TABLE word (" +
                "id integer primary key autoincrement   NOT NULL, " +
                "name        TEXT    NOT NULL, " +
                "langId        integer    NOT NULL, " +
                "isPrimary        integer    NOT NULL, " +
                "favId        integer    NOT NULL, " +
                "audio           BLOB   , " +
                "errorCount        integer    default 0, " +
                "transcription           TEXT  default '', " +
                "bookmark           TEXT  default NULL );");
        db.execSQL("CREATE TABLE word_translation (" +
                "id integer primary key autoincrement   NOT NULL, " +
                "idWord        integer    NOT NULL, " +
                "idTranslation        integer    NOT NULL   );");
        db.execSQL("CREATE TABLE result (" +
                "id integer primary key autoincrement   NOT NULL, " +
                "idWord        integer    NOT NULL, " +
                "idFavorite        integer    NOT NULL, " +
                "type        TEXT    NOT NULL, " +
                "count        integer    DEFAULT 0, " +
                "isError           TEXT   DEFAULT '0');");
        // The index string below ends with a semicolon. String.split drops the trailing empty
        // piece, so it yields exactly twenty CREATE INDEX statements and execSQL never receives an
        // empty one.
        db.execSQL("CREATE TABLE history (" +
                "id integer primary key autoincrement   NOT NULL, " +
                "name        TEXT    NOT NULL, " +
                "date        TEXT    NOT NULL, " +
                "langId        integer    NOT NULL, " +
                "count           integer   );");

        // execSQL runs one statement, so the index statements run one by one.
        for (String index : ("CREATE INDEX IX_001 ON word (favId, isPrimary);" +
                "CREATE INDEX IX_002 ON lesson (id);" +
                "CREATE INDEX IX_003 ON favorite (id);" +
                "CREATE INDEX IX_004 ON lesson (favoriteId);" +
                "CREATE INDEX IX_005 ON word (id);" +
                "CREATE INDEX IX_006 ON word (name);" +
                "CREATE INDEX IX_007 ON word_translation (idTranslation);" +
                "CREATE INDEX IX_008 ON word_translation (idWord);" +
                "CREATE INDEX IX_009 ON result (idWord);" +
                "CREATE INDEX IX_010 ON result (idFavorite);" +
                "CREATE INDEX IX_011 ON history (name);" +
                "CREATE INDEX IX_012 ON history (id);" +
                "CREATE INDEX IX_013 ON history (name, langId);" +
                "CREATE INDEX IX_014 ON word (audio);" +
                "CREATE INDEX IX_015 ON result (isError);" +
                "CREATE INDEX IX_016 ON result (count);" +
                "CREATE INDEX IX_017 ON result (type);" +
                "CREATE INDEX IX_018 ON result (id);" +
                "CREATE INDEX IX_019 ON word (errorCount);" +
                "CREATE INDEX IX_020 ON word (langId);").split(";"))
            db.execSQL(index);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The tables must exist before the default favorite is inserted; that favorite's name is
        // read from a string resource.
        UserDataHelper.createTables(sqLiteDatabase);
        insertFavorite(new Favorite(context.getString(R.string.my_favorites), "#0a84bc", "ic_folder_special_white_36dp"), sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These are separate ifs, not else-if, so the steps accumulate. A database at version 2
        // runs the steps for 3, 4 and 5 in that order, while one at version 4 gets only the
        // bookmark column.
        if(oldVersion < 2){
            // Clears every stored audio blob in databases older than version 2.
            db.execSQL("UPDATE word set audio = null WHERE id>-1");
        } if(oldVersion < 3){
            db.execSQL("alter table word add column errorCount integer default 0");
        } if(oldVersion < 4){
            db.execSQL("alter table word add column transcription TEXT default ''");
        } if(oldVersion < 5){
            db.execSQL("alter table word add column bookmark TEXT default NULL");
        }
    }

    // Inserts the favorite together with one enabled lesson of each type.
    private void insertFavorite(Favorite favorite, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        // The name goes through DictionaryUtil.formatText before it is stored. The date is the
        // current epoch milliseconds, written into a TEXT column.
        values.put("name", DictionaryUtil.formatText(favorite.getName()));
        values.put("color", favorite.getColor());
        values.put("image", favorite.getImage());
        values.put("date", System.currentTimeMillis());
        // The returned row id becomes favoriteId for each of the nine lessons below, so the
        // lessons are inserted only after the favorite row exists, all with isLearn true.
        int id = (int)db.insert("favorite", null, values);

        insertLesson(new Lesson(true, Lesson.LessonType.WORD_CHOOSE_TRANS, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE_TRANS, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.WORD_WRITE, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_CHOOSE_TRANS, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_WRITE_TRANS, id), db);
        insertLesson(new Lesson(true, Lesson.LessonType.LISTEN_REPEAT, id), db);
    }

    private void insertLesson(Lesson lesson, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        // type is stored as the enum's toString text and isLearn as 1 or 0. range and count are
        // not set, so their column defaults of 5 and 0 apply.
        values.put("type", lesson.getType().toString());
        values.put("isLearn", lesson.isLearn() ? 1 : 0);
        values.put("favoriteId", lesson.getFavoriteId());
        db.insert("lesson", null, values);
    }

}
