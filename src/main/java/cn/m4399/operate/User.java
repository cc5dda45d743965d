/*
 * Holds a user's id, name, account and token with no setters; the no-argument constructor sets all
 * four to empty strings, and toString prints every field, the token included.
 */
package cn.m4399.operate;

public final class User {
    private String userId;
    private String name;
    private String account;
    private String token;

    public User() {
        userId = "";
        name = "";
        account = "";
        token = "";
    }

    public User(String id, String name, String account, String token) {
        this.userId = id;
        this.name = name;
        this.account = account;
        this.token = token;
    }

    @Override
    public String toString() {
        return "User: [" + userId + ", " + name + ", " + account + ", " + token + "]";
    }
}
