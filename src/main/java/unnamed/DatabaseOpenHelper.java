package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.Closeable;
import java.io.File;

/**
 * Opens a database and gives access to it until {@link #close()} is called.
 */
public interface DatabaseOpenHelper extends Closeable {

    interface Factory {
        DatabaseOpenHelper open(Configuration configuration);
    }

    /**
     * Plain holder of the open parameters. No argument is checked here.
     */
    final class Configuration {
        public final Context context;
        public final String name;
        public final DatabaseOpenHelper.Callback callback;
        public final boolean useNoBackup;

        public Configuration(Context context, String name,
                             Callback callback, boolean useNoBackup) {
            this.context = context;
            this.name = name;
            this.callback = callback;
            this.useNoBackup = useNoBackup;
        }
    }

    String getDatabaseName();

    void setWriteAheadLoggingEnabled(boolean enabled);

    /**
     * Returns the database object.
     */
    SupportSQLiteDatabase getDatabase();

    /**
     * Redeclared without IOException, so callers can close it without catching a checked
     * exception.
     */
    @Override
    void close();

    /**
     * Holds the schema version and handles upgrades of the database.
     */
    abstract class Callback {

        /**
         * The schema version is fixed at construction and never changes.
         */
        public final int version;

        /**
         * Called to move the database from one schema version to another.
         *
         * @param db The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        public abstract void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion);

        /**
         * Creates a new callback for the given version of the database schema.
         *
         * @param version The version of the database schema.
         */
        public Callback(int version) {
            this.version = version;
        }

        /**
         * Deletes the database file at the given path together with its auxiliary files.
         * In-memory and blank names are ignored, and failures are swallowed.
         *
         * @param name The database path.
         */
        public static void deleteDatabase(String name) {
            // A null name throws here. The ":memory:" match ignores case, and names made only of
            // whitespace are skipped as blank.
            if (name.equalsIgnoreCase(":memory:") || name.trim().length() == 0) {
                return;
            }

            try {
                //noinspection ResultOfMethodCallIgnored
                SQLiteDatabase.deleteDatabase(new File(name));
            } catch (Exception e) {}
        }
    }
}
