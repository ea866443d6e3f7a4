/*
 * Pairs a user name and a password set by the constructor, with no accessors.
 */
package com.dorrobex.taskty.models;

public class TokenJsonBody {
    String UserName;
    String Password;

    public TokenJsonBody(String userName, String password) {
        UserName = userName;
        Password = password;
    }
}
