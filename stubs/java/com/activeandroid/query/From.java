/*
 * Stand-in for ActiveAndroid's From clause (see com.activeandroid.ActiveAndroid): a where clause
 * with "?" arguments, run as a select or a delete.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private String where;
    private String[] args;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public List<T> execute() {
        return Model.run(type, where, args, delete);
    }

    public T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
