// Stand-in for LitePal (org.litepal), which no registry serves. Backed by Android SQLite: one
// database file ("litepal.db", or the <dbname value="..."/> of assets/litepal.xml when present),
// one table per entity class (simple name lower-cased) created or widened on first use (CREATE
// TABLE IF NOT EXISTS, ALTER TABLE ADD COLUMN), fields read and written by reflection.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.crud.LitePalSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LitePal {

    private static Context appContext;
    private static volatile SQLiteDatabase database;
    // Concurrent so that the common paths take no lock while another thread holds a transaction.
    private static final Set<Class<?>> readyTables = ConcurrentHashMap.newKeySet();
    private static final Map<Class<?>, Mapping> mappings = new ConcurrentHashMap<>();
    private static Field baseIdField;

    private LitePal() {
    }

    /** Remembers the context; the database is opened on first use. Calling it again starts afresh. */
    public static synchronized void initialize(Context context) {
        if (database != null && database.isOpen()) database.close();
        database = null;
        readyTables.clear();
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = database;
        if (db != null && db.isOpen()) return db;
        return openDatabase();
    }

    private static synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            if (appContext == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
            // Only the dbname of litepal.xml is read here; LitePal also takes the schema version
            // and the mapping list from that file, while this stub ignores both and creates or
            // widens each table on its first use instead of upgrading on a version change.
            database = appContext.openOrCreateDatabase(databaseName(appContext), Context.MODE_PRIVATE, null);
            readyTables.clear();
        }
        return database;
    }

    private static String databaseName(Context context) {
        String name = "litepal";
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(out.toString(StandardCharsets.UTF_8.name()));
            if (m.find() && !m.group(1).trim().isEmpty()) name = m.group(1).trim();
        } catch (Exception ignored) {
            // No litepal.xml: default name.
        }
        return name.endsWith(".db") ? name : name + ".db";
    }

    // ---------------------------------------------------------------- public API

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new FluentQuery());
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        return where("id = ?", String.valueOf(id)).findFirst(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().order("id").findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new FluentQuery().order("id desc").findFirst(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return countWhere(modelClass, null);
    }

    /**
     * Only this table's row is deleted; LitePal's delete by id also deletes rows of other tables
     * whose foreign key points at the deleted record.
     */
    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    /** Deletes the rows matching the condition (all rows when none is given); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        Mapping m = ready(modelClass);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        return getDatabase().delete(quote(m.table), where, args(conditions));
    }

    /** Saves every object in one transaction; false (and nothing saved) if one fails. */
    public static boolean saveAll(Collection<? extends LitePalSupport> entities) {
        if (entities == null || entities.isEmpty()) return true;
        for (LitePalSupport e : entities) ready(e.getClass()); // tables first, outside the transaction
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (LitePalSupport e : entities) saveEntity(e);
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            android.util.Log.w("LitePal", "saveAll failed: " + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- used by LitePalSupport / FluentQuery

    /** Inserts (id 0) or updates (id set; inserts with that id if the row is gone). Throws on failure. */
    public static void saveEntity(LitePalSupport entity) {
        Mapping m = ready(entity.getClass());
        SQLiteDatabase db = getDatabase();
        long id = getBaseId(entity);
        // Referenced entities are saved first so their id can be stored.
        for (Column c : m.columns) {
            if (c.kind != Kind.REF) continue;
            LitePalSupport ref = (LitePalSupport) get(c.field, entity);
            // Unsaved referenced objects are saved here before the owner; LitePal does not save
            // them, and builds an association only to an object that is already saved.
            if (ref != null && getBaseId(ref) <= 0) saveEntity(ref);
        }
        if (id > 0) {
            List<Column> cols = new ArrayList<>();
            for (Column c : m.columns) {
                // A null reference leaves the stored link alone (loaded objects carry no reference).
                if (c.kind == Kind.REF && get(c.field, entity) == null) continue;
                cols.add(c);
            }
            if (!cols.isEmpty()) {
                StringBuilder sql = new StringBuilder("UPDATE ").append(quote(m.table)).append(" SET ");
                for (int i = 0; i < cols.size(); i++) sql.append(i > 0 ? ", " : "").append(quote(cols.get(i).column)).append(" = ?");
                sql.append(" WHERE id = ?");
                SQLiteStatement st = db.compileStatement(sql.toString());
                try {
                    for (int i = 0; i < cols.size(); i++) bind(st, i + 1, cols.get(i), entity);
                    st.bindLong(cols.size() + 1, id);
                    if (st.executeUpdateDelete() > 0) return;
                } finally {
                    st.close();
                }
            } else if (countWhere(entity.getClass(), new String[]{"id = ?", String.valueOf(id)}) > 0) {
                return;
            }
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(m.table)).append(" (");
        StringBuilder marks = new StringBuilder();
        int n = 0;
        if (id > 0) {
            sql.append("id");
            marks.append("?");
            n++;
        }
        for (Column c : m.columns) {
            sql.append(n > 0 ? ", " : "").append(quote(c.column));
            marks.append(n > 0 ? ", " : "").append("?");
            n++;
        }
        if (n == 0) sql.append("id) VALUES (NULL)");
        else sql.append(") VALUES (").append(marks).append(")");
        SQLiteStatement st = db.compileStatement(sql.toString());
        try {
            int i = 1;
            if (id > 0) st.bindLong(i++, id);
            for (Column c : m.columns) bind(st, i++, c, entity);
            setBaseId(entity, m, st.executeInsert());
        } finally {
            st.close();
        }
        if (getBaseId(entity) <= 0) throw new IllegalStateException("insert into " + m.table + " failed");
    }

    static <T> List<T> query(Class<T> modelClass, FluentQuery q) {
        Mapping m = ready(modelClass);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(m.table));
        if (q.conditions != null && q.conditions.length > 0 && q.conditions[0] != null) {
            sql.append(" WHERE ").append(q.conditions[0]);
        }
        if (q.orderBy != null) sql.append(" ORDER BY ").append(q.orderBy);
        if (q.limit >= 0 || q.offset >= 0) sql.append(" LIMIT ").append(q.limit >= 0 ? q.limit : -1);
        if (q.offset >= 0) sql.append(" OFFSET ").append(q.offset);
        List<T> out = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery(sql.toString(), args(q.conditions))) {
            Map<String, Integer> index = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) index.put(names[i].toLowerCase(Locale.ROOT), i);
            while (cursor.moveToNext()) out.add(read(modelClass, m, cursor, index));
        }
        return out;
    }

    static int countWhere(Class<?> modelClass, String[] conditions) {
        Mapping m = ready(modelClass);
        String sql = "SELECT COUNT(*) FROM " + quote(m.table);
        if (conditions != null && conditions.length > 0 && conditions[0] != null) sql += " WHERE " + conditions[0];
        try (Cursor c = getDatabase().rawQuery(sql, args(conditions))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // ---------------------------------------------------------------- mapping

    private enum Kind { STRING, INT, LONG, BOOL, DOUBLE, FLOAT, REF }

    private static final class Column {
        final Field field;
        final String column;
        final Kind kind;

        Column(Field field, String column, Kind kind) {
            this.field = field;
            this.column = column;
            this.kind = kind;
        }
    }

    private static final class Mapping {
        final String table;
        final List<Column> columns = new ArrayList<>();
        /** A subclass's own numeric "id" field, kept equal to the row id. */
        Field ownId;

        Mapping(String table) {
            this.table = table;
        }
    }

    private static Mapping mapping(Class<?> type) {
        Mapping m = mappings.get(type);
        if (m != null) return m;
        if (!LitePalSupport.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " does not extend LitePalSupport");
        }
        m = new Mapping(type.getSimpleName().toLowerCase(Locale.ROOT));
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class; c = c.getSuperclass()) chain.add(0, c);
        Set<String> seen = new HashSet<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                Kind kind = kindOf(f.getType());
                if (kind == null) continue;
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id")) {
                    if (kind == Kind.INT || kind == Kind.LONG) m.ownId = f;
                    continue;
                }
                // The link column is named after the field; LitePal names a foreign key after the
                // associated class's table, so a field whose name differs from its type's class
                // name gets a different column here.
                String column = kind == Kind.REF ? f.getName() + "_id" : f.getName();
                if (seen.add(column.toLowerCase(Locale.ROOT))) m.columns.add(new Column(f, column, kind));
            }
        }
        mappings.put(type, m);
        return m;
    }

    private static Kind kindOf(Class<?> t) {
        if (t == String.class) return Kind.STRING;
        if (t == int.class || t == Integer.class || t == short.class || t == Short.class
                || t == byte.class || t == Byte.class) return Kind.INT;
        if (t == long.class || t == Long.class) return Kind.LONG;
        if (t == boolean.class || t == Boolean.class) return Kind.BOOL;
        if (t == double.class || t == Double.class) return Kind.DOUBLE;
        if (t == float.class || t == Float.class) return Kind.FLOAT;
        if (LitePalSupport.class.isAssignableFrom(t)) return Kind.REF;
        // Date and byte[] fields are skipped along with Lists; LitePal stores dates and byte
        // arrays as columns and keeps List fields in association or generic-value tables.
        return null; // Lists and anything else are not stored.
    }

    private static String sqlType(Kind k) {
        switch (k) {
            case STRING: return "TEXT";
            case DOUBLE:
            case FLOAT: return "REAL";
            default: return "INTEGER";
        }
    }

    /** Mapping of the class, with its table created and widened to the current fields. */
    private static Mapping ready(Class<?> type) {
        Mapping m = mapping(type);
        if (readyTables.contains(type)) return m;
        synchronized (readyTables) {
            if (!readyTables.contains(type)) createOrWiden(type, m);
        }
        return m;
    }

    private static void createOrWiden(Class<?> type, Mapping m) {
        SQLiteDatabase db = getDatabase();
        StringBuilder ddl = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(m.table))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column c : m.columns) ddl.append(", ").append(quote(c.column)).append(' ').append(sqlType(c.kind));
        db.execSQL(ddl.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor cur = db.rawQuery("PRAGMA table_info(" + quote(m.table) + ")", null)) {
            int nameIdx = cur.getColumnIndex("name");
            while (cur.moveToNext()) existing.add(cur.getString(nameIdx).toLowerCase(Locale.ROOT));
        }
        for (Column c : m.columns) {
            if (!existing.contains(c.column.toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + quote(m.table) + " ADD COLUMN " + quote(c.column) + " " + sqlType(c.kind));
            }
        }
        readyTables.add(type);
    }

    private static <T> T read(Class<T> type, Mapping m, Cursor cur, Map<String, Integer> index) {
        T obj;
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            obj = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-arg constructor", e);
        }
        Integer idIdx = index.get("id");
        if (idIdx != null) setBaseId((LitePalSupport) obj, m, cur.getLong(idIdx));
        for (Column c : m.columns) {
            // References are never filled on read here, since no find in this stub loads them;
            // LitePal fills them when a find asks for eager loading.
            if (c.kind == Kind.REF) continue; // only the id is stored; the reference stays null
            Integer i = index.get(c.column.toLowerCase(Locale.ROOT));
            if (i == null || cur.isNull(i)) continue;
            Class<?> t = c.field.getType();
            Object v;
            switch (c.kind) {
                case STRING: v = cur.getString(i); break;
                case INT:
                    int iv = cur.getInt(i);
                    v = (t == short.class || t == Short.class) ? (Object) (short) iv
                            : (t == byte.class || t == Byte.class) ? (Object) (byte) iv : (Object) iv;
                    break;
                case LONG: v = cur.getLong(i); break;
                case BOOL: v = cur.getInt(i) != 0; break;
                case DOUBLE: v = cur.getDouble(i); break;
                default: v = cur.getFloat(i); break;
            }
            set(c.field, obj, v);
        }
        return obj;
    }

    private static void bind(SQLiteStatement st, int i, Column c, Object entity) {
        Object v = get(c.field, entity);
        if (v == null) {
            st.bindNull(i);
            return;
        }
        switch (c.kind) {
            case STRING: st.bindString(i, (String) v); break;
            case BOOL: st.bindLong(i, ((Boolean) v) ? 1 : 0); break;
            case DOUBLE:
            case FLOAT: st.bindDouble(i, ((Number) v).doubleValue()); break;
            case REF: st.bindLong(i, getBaseId((LitePalSupport) v)); break;
            default: st.bindLong(i, ((Number) v).longValue()); break;
        }
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Field baseId() {
        if (baseIdField == null) {
            try {
                baseIdField = LitePalSupport.class.getDeclaredField("id");
                baseIdField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseIdField;
    }

    private static long getBaseId(LitePalSupport e) {
        return e.getBaseObjId();
    }

    private static void setBaseId(LitePalSupport e, Mapping m, long id) {
        try {
            baseId().setLong(e, id);
            if (m.ownId != null) {
                if (m.ownId.getType() == int.class || m.ownId.getType() == Integer.class) m.ownId.set(e, (int) id);
                else m.ownId.set(e, id);
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
