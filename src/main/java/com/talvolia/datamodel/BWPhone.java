/*
 * Editable phone entry holding a number, label, primary flag and TLPhone.PhoneType. It can be
 * built blank, from a server TLPhone, or as a field-by-field copy of another BWPhone. Users see
 * the type as localized resource text. getTypeDisplayable maps a type to its label,
 * getAllTypesDisplayable lists labels for a picker, and setTypeDisplayable maps a chosen label
 * back to a type. Those mappings must stay consistent with each other and with the string
 * resources, or a picked label will not round-trip.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.content.res.Resources;

import com.mivaren.apis.objects.TLPhone;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.io.Serializable;


public class BWPhone implements Serializable {
    private String              phone;
    private String              label;
    private boolean             primary;
    private TLPhone.PhoneType   type;

    /**
     * Defaults for a newly added entry: empty number and label, marked primary, type main.
     */
    public BWPhone() {
        phone = "";
        label = "";
        primary = true;
        type = TLPhone.PhoneType.main;
    }

    public BWPhone(TLPhone p) {
        phone = p.Phone();
        label = p.Label();
        primary = p.IsPrimary();
        type = p.PhoneType();
    }

    /**
     * Strings are immutable and the type is an enum, so the copy shares no mutable state with bwp.
     * Setters on one object never affect the other.
     */
    public BWPhone(BWPhone bwp) {
        phone = bwp.phone;
        label = bwp.label;
        primary = bwp.primary;
        type = bwp.type;
    }


    /**
     * Walks the PhoneType constants in declaration order, so index i of the list holds the label
     * for ordinal i.
     */
    @SuppressWarnings("unused")
    public static ArrayList<String> getAllTypesDisplayable(Context context) {
        ArrayList<String> displayables = new ArrayList<>();
        TLPhone.PhoneType[] types = TLPhone.PhoneType.values();
        for (int i = 0; i < 8; i++) {
            displayables.add(getTypeDisplayable(context, types[i]));
        }
        return displayables;
    }

    // Maps the type's ordinal to its label; anything unmatched shows as main
    @SuppressWarnings("unused")
    public static String getTypeDisplayable(Context context, TLPhone.PhoneType type) {
        // Preset to the main label so the default branch needs no assignment of its own.
        int id = R.string.PhoneTypeMain;
        switch (type.ordinal()) {
            case 0:
                id = R.string.PhoneTypeHome;
                break;
            case 1:
                id = R.string.PhoneTypeWork;
                break;
            case 2:
                id = R.string.PhoneTypeMobile;
                break;
            case 4:
                id = R.string.PhoneTypeHomeFax;
                break;
            case 5:
                id = R.string.PhoneTypeWorkFax;
                break;
            case 6:
                id = R.string.PhoneTypePager;
                break;
            case 7:
                id = R.string.PhoneTypeOther;
                break;
            default:
                break;
        }
        return context.getResources().getString(id);
    }


    /**
     * Same null-or-empty to "" rule as the other data model classes.
     */
    private String sanitizeEmpty(Context context, String raw) {
        return (raw == null || raw.isEmpty()) ? "" : raw;
    }


    public String getLabel() {return label;}

    public String getLabelOrEmpty(Context context) {
        return sanitizeEmpty(context, label);
    }

    public String getPhone() {return phone;}

    public String getPhoneOrEmpty(Context context) {
        return sanitizeEmpty(context, phone);
    }

    /**
     * Uses the stored type, so a label chosen through setTypeDisplayable returns the same text
     * here.
     */
    public String getTypeDisplayable(Context context) {
        return getTypeDisplayable(context, type);
    }

    public TLPhone.PhoneType getType() {return type;}

    public boolean isPrimary() {return primary;}

    @SuppressWarnings("unused")
    public void setLabel(String label) {this.label = label;}

    public void setPhone(String phone) {this.phone = phone;}

    public void setPrimary(boolean primary) {this.primary = primary;}

    /**
     * Compares the text against each resource label in turn and sets the first match. Text that
     * matches none leaves type unchanged, and a null argument throws NullPointerException. If two
     * labels translate to the same text, the earlier branch wins; main is checked before workFax,
     * for example.
     */
    public void setTypeDisplayable(Context context, String phoneTypeDisplayable) {
        Resources res = context.getResources();
        if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypeMain))) {
            type = TLPhone.PhoneType.main;
        }
        else if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypeWorkFax))) {
            type = TLPhone.PhoneType.workFax;
        }
        else if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypeHome))) {
            type = TLPhone.PhoneType.home;
        }
        else if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypeMobile))) {
            type = TLPhone.PhoneType.mobile;
        }
        else if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypeOther))) {
            type = TLPhone.PhoneType.other;
        }
        else if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypePager))) {
            type = TLPhone.PhoneType.pager;
        }
        else if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypeWork))) {
            type = TLPhone.PhoneType.work;
        }
        else if (phoneTypeDisplayable.equals(res.getString(R.string.PhoneTypeHomeFax))) {
            type = TLPhone.PhoneType.homeFax;
        }
    }
}
