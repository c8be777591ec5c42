package com.briradex.engine.network;

/**
 * Sign-up details kept until the account can be created (for example after a Facebook login that
 * found no account). An empty username means none are stored.
 */
public class AccountRegistrationDetails {
    String un = "";
    String email = "";
    String pw = "";
    ConnectionManager.AuthType authType = ConnectionManager.AuthType.PENDING;
    String facebookId = "";

    public String getUn() {
        return un;
    }

    public void set(String un, String email, String pw, ConnectionManager.AuthType authType, String facebookId) {
        this.un = un;
        this.email = email;
        this.pw = pw;
        this.authType = authType;
        this.facebookId = facebookId;
    }
}
