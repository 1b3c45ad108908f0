package com.lanvavio.locker.model.entity;

/**
 * The signed-in user as the server returns it, stored by id and kept in the shared preferences
 * config. password is the MD5 of the password, "1" while none is set.
 */
public class UserDto {
    private String id;
    private String name;
    private String password;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
