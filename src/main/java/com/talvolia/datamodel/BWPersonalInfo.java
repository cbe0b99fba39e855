/*
 * Copies a person's id, name parts, title and username from a TLIdentityPersonal and exposes them
 * as display text. Each text field has an OrEmpty getter that turns null or empty into "" and an
 * OrNa getter that substitutes the localized NA string. getNameString builds a single display
 * name, falling back to the username. The setters replace name parts after construction, which
 * changes what all of these getters return.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLIdentityPersonal;
import com.tourmalinelabs.TLFleet.R;

public class BWPersonalInfo {
    @SuppressWarnings("DeprecatedIsStillUsed")
    private String firstName;
    private int id;
    private String title;
    @SuppressWarnings("DeprecatedIsStillUsed")
    private String lastName;
    @SuppressWarnings("DeprecatedIsStillUsed")
    private String username;

    public BWPersonalInfo(TLIdentityPersonal ip) {
        firstName   = ip.FirstName();
        id          = ip.Id();
        title       = ip.Title();
        lastName    = ip.LastName();
        username    = ip.Username();
    }

    /**
     * Null and empty both collapse to "", so callers cannot tell a missing value from a blank one.
     */
    private String sanitizeEmpty(Context context, String raw) {
        return (raw == null || raw.isEmpty()) ? "" : raw;
    }

    /**
     * The NA text is looked up on each call, so it follows the current locale of the given
     * Context.
     */
    private String sanitizeNa(Context context, String raw) {
        return (raw == null || raw.isEmpty()) ?
                context.getString(R.string.NA) :
                raw;
    }

    @SuppressWarnings("unused")
    public String getFirstNameOrEmpty(Context context) {
        return sanitizeEmpty(context, firstName);
    }

    @SuppressWarnings("unused")
    public String getFirstNameOrNa(Context context) {
        return sanitizeNa(context, firstName);
    }

    public int getId() {return id;}

    @SuppressWarnings("unused")
    public String getLastNameOrEmpty(Context context) {
        return sanitizeEmpty(context, lastName);
    }

    public String getLastNameOrNa(Context context) {
        return sanitizeNa(context, lastName);
    }

    /**
     * Decides on lastName first. First and last present gives "Ann Lee", and a last name alone
     * gives "Lee". A null or empty last name gives username even when firstName is set, so a first
     * name alone is never shown. Unlike the sanitizing getters, this can return null when username
     * is null.
     */
    @SuppressWarnings("unused")
    public String getNameString(Context context) {
        if (lastName != null && !lastName.isEmpty()) {
            if (firstName != null && !firstName.isEmpty()) {
                return firstName + " " + lastName;
            }
            else {
                return lastName;
            }
        }
        else {
            return username;
        }
    }

    @SuppressWarnings("unused")
    public String getTitleOrEmpty(Context context) {
        return sanitizeEmpty(context, title);
    }

    @SuppressWarnings("unused")
    public String getTitleOrNa(Context context) {
        return sanitizeNa(context, title);
    }

    @SuppressWarnings("unused")
    public String getUsernameOrEmpty(Context context) {
        return sanitizeEmpty(context, username);
    }

    @SuppressWarnings("unused")
    public String getUsernameOrNa(Context context) {
        return sanitizeNa(context, username);
    }

    @SuppressWarnings("unused")
    public void setFirstName(String firstName) {this.firstName = firstName;}

    @SuppressWarnings("unused")
    public void setLastName(String lastName) {this.lastName = lastName;}

    @SuppressWarnings("unused")
    public void setUsername(String username) {this.username = username;}
}
