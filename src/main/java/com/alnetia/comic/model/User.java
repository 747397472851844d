package com.alnetia.comic.model;

import com.alnetia.comic.model.result.login.LoginMessage;

/**
 * The signed-in user, kept in the settings as JSON by AccountManager.
 */
public class User {
    public String email;
    public long id;

    public User(LoginMessage message) {
        email = message.getReturn().getEmail();
        id = message.getReturn().getId();
    }
}
