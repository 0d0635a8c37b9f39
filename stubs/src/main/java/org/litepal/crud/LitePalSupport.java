// Stand-in for LitePal (org.litepal), which no registry serves. Backed by Android SQLite through
// org.litepal.LitePal: one table per entity class, one row per object, keyed by the id below.
package org.litepal.crud;

import org.litepal.LitePal;

/**
 * Base class of stored entities. Subclasses need a no-arg constructor; their String, number and
 * boolean fields become columns, a field of another LitePalSupport type becomes a
 * "&lt;field&gt;_id" column, and List fields are not stored.
 */
public class LitePalSupport {

    /** Row id; 0 until the object is saved. */
    protected long id;

    /** Inserts the object (id 0) or updates its row; false if the database refused it. */
    public boolean save() {
        try {
            LitePal.saveEntity(this);
            return true;
        } catch (RuntimeException e) {
            android.util.Log.w("LitePal", "save failed: " + e);
            return false;
        }
    }

    /** Like save(), but throws on failure. */
    public void saveThrows() {
        LitePal.saveEntity(this);
    }

    /** Deletes the row of a saved object; returns the number of rows deleted. */
    public int delete() {
        if (id <= 0) return 0;
        int n = LitePal.delete(getClass(), id);
        id = 0;
        return n;
    }

    public boolean isSaved() {
        return id > 0;
    }

    public long getBaseObjId() {
        return id;
    }
}
