// Stand-in for LitePal (org.litepal), which no registry serves. A query under construction; it
// runs as a single SELECT on the Android SQLite database opened by org.litepal.LitePal.
package org.litepal;

import java.util.List;

public class FluentQuery {
    String[] conditions;
    String orderBy;
    int limit = -1;
    int offset = -1;

    FluentQuery() {
    }

    /** SQL condition with ? placeholders followed by its arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** SQL ORDER BY text, e.g. "uid desc". */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, this);
    }

    /** First match, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        int saved = limit;
        limit = 1;
        try {
            List<T> list = LitePal.query(modelClass, this);
            return list.isEmpty() ? null : list.get(0);
        } finally {
            limit = saved;
        }
    }

    /** Last match in the current order, or null. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> list = LitePal.query(modelClass, this);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return LitePal.countWhere(modelClass, conditions);
    }
}
