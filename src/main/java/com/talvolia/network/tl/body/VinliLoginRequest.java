/*
 * Holds the two sign-in fields as final values, which Gson writes under the names email and
 * password to form the JSON request body.
 */
package com.talvolia.network.tl.body;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a Vinli sign-in: the Vinli account's e-mail and password.
 */
public class VinliLoginRequest {

    @SerializedName("email")
    public final String email;
    @SerializedName("password")
    public final String password;

    public VinliLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
