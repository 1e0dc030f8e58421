/*
 * ActiveAndroid model of the "User" table, one row per account with its name, email, password and
 * type; the static lookups find the logged-in row or a row by email.
 */
package com.bradavan.lamp.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * An account that logged in on this phone; type 1 is the one logged in now, 2 one that logged out.
 */
@Table(name = "User")
public class User extends Model {
    @Column(name = "username")
    private String username;
    @Column(name = "useremail")
    private String useremail;
    @Column(name = "password")
    private String password;
    @Column(name = "type")
    private int type;

    public User() {
        super();
    }

    /**
     * Counts on at most one row having type 1; executeSingle gives a single row, or null when
     * every row has another type.
     */
    public static User getCurrentUser() {
        return new Select().from(User.class).where("type = ?", 1).executeSingle();
    }

    /**
     * Matches on the email column, not on the row id.
     */
    public static User getUserById(String email) {
        return new Select().from(User.class).where("useremail = ?", email).executeSingle();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseremail() {
        return useremail;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(int type) {
        this.type = type;
    }
}
