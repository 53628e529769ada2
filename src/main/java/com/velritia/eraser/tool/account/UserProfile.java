/*
 * Holds the profile values given to its single constructor. Only name and avatar bytes can change
 * afterwards, and only name, avatar, account id and type have getters.
 */
package com.velritia.eraser.tool.account;

/**
 * Signed-in user's profile as loaded by APIClient, with the avatar image bytes.
 */
public class UserProfile {

    private String name;
    private String email;
    private String type;
    private String language;
    private String plan;
    private int accountId;
    /**
     * The array is stored and returned as is, with no copy, so every holder of the profile shares
     * the same bytes.
     */
    private byte[] avatarBinary;

    public UserProfile(String name, String email, String type, String language, String plan, int accountId, byte[] avatarBinary) {
        this.name = name;
        this.email = email;
        this.type = type;
        this.language = language;
        this.plan = plan;
        this.accountId = accountId;
        this.avatarBinary = avatarBinary;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getAvatarBinary() {
        return avatarBinary;
    }

    public void setAvatarBinary(byte[] avatarBinary) {
        this.avatarBinary = avatarBinary;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getType() {
        return type;
    }
}
