/*
 * Builds a serializable copy of a human identity from a TLIdentityHuman, wrapping each address,
 * attachment, phone, org field and org profile in its BW counterpart, and then lets callers edit
 * those lists in place. Entries are matched on different keys: addresses by id, phones by number
 * text, attachments by id, and profiles and fields by org id. The add methods for addresses and
 * phones call the matching delete first, so an add replaces an entry that has the same key. The
 * getters hand out the live lists, so changes a caller makes to them change this identity.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLAddress;
import com.mivaren.apis.objects.TLAttachment;
import com.mivaren.apis.objects.TLIdentityHuman;
import com.mivaren.apis.objects.TLOrgField;
import com.mivaren.apis.objects.TLOrgProfile;
import com.mivaren.apis.objects.TLPhone;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.io.Serializable;
import java.util.List;

public class BWHumanIdentity implements Serializable {
    /**
     * Only addresses is created at declaration; the other lists are created in the constructor, or
     * lazily for attachments.
     */
    private List<BWAddress> addresses = new ArrayList<BWAddress>();
    private List<BWAttachment> attachments;
    private long createdAt;
    private int id;
    private List<BWPhone> phones;
    private List<BWOrgField> fields;
    private List<BWOrgProfile> profiles;
    private List<String> privateKeys;

    /**
     * Maps both null and empty to ""; the context argument is not read.
     */
    private String sanitizeEmpty(Context context, String stringToCheck) {
        return (stringToCheck == null || stringToCheck.isEmpty()) ? "" : stringToCheck;
    }

    private String sanitizeNa(Context context, String stringToCheck) {
        // If string is null or empty we return the "not available" string.
        if (stringToCheck == null || stringToCheck.isEmpty()) {
            stringToCheck = context.getString(R.string.NA);
        }
        return stringToCheck;
    }

    /**
     * Each accessor on human is walked with an enhanced for loop, so each must return a non-null
     * list or the loop throws NullPointerException; privateKeys is assigned the returned list
     * reference without a new list being built here.
     */
    public BWHumanIdentity(TLIdentityHuman human) {

        for (TLAddress address : human.Addresses()) {
            addresses.add(new BWAddress(address));
        }

        attachments = new ArrayList<>();
        for (TLAttachment attachment : human.Attachments()) {
            attachments.add(new BWAttachment(attachment));
        }

        createdAt = human.CreatedAt();

        id = human.Id();

        phones = new ArrayList<>();
        for (TLPhone phone : human.Phones()) {
            phones.add(new BWPhone(phone));
        }

        fields = new ArrayList<>();
        for (TLOrgField orgField : human.OrgFields()) {
            fields.add(BWOrgField.newInstance(orgField));
        }

        profiles = new ArrayList<>();
        for (TLOrgProfile profile : human.OrgProfiles()) {
            profiles.add(new BWOrgProfile(profile));
        }

        privateKeys = human.PrivateKeys();

    }

    /**
     * Null is ignored. An address with a nonzero id replaces the stored one with the same id; one
     * with id 0 is simply appended, because deleteAddress never matches id 0, so two new addresses
     * with id 0 both stay.
     */
    public void addAddress(BWAddress address) {
        if (address == null) return;
        deleteAddress(address);
        addresses.add(address);
    }

    /**
     * Adds without a null check or duplicate check, and creates the list if it is still null.
     */
    public void addAttachment(BWAttachment attachment) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        attachments.add(attachment);
    }

    /**
     * A phone with a null or empty number is ignored. A phone with the same number is replaced,
     * and when the new phone is primary every remaining phone is set non-primary first, so the
     * added phone is the only primary one.
     */
    public void addPhone(BWPhone phone) {
        if (phone == null) return;
        String phoneString = phone.getPhone();
        if (phoneString == null || phoneString.isEmpty()) return;
        deletePhone(phone);
        if (phone.isPrimary()) {
            for (BWPhone phoneWithType : phones) {
                phoneWithType.setPrimary(false);
            }
        }
        phones.add(phone);
    }

    /**
     * Only the first entry with a matching id is removed; id 0 is never matched.
     */
    public void deleteAddress(BWAddress address) {
        if (address == null) return;
        int addressId = address.getId();
        if (addressId == 0) return;
        BWAddress addressToDelete = null;
        for (BWAddress address2 : addresses) {
            if (addressId == address2.getId()) {
                addressToDelete = address2;
                break;
            }
        }
        if (addressToDelete != null) {
            addresses.remove(addressToDelete);
        }
    }

    /**
     * Matching uses exact string equality of the number, so "555 1234" and "5551234" count as
     * different phones.
     */
    public void deletePhone(BWPhone phone) {
        if (phone == null) return;
        String phoneString = phone.getPhone();
        if (phoneString == null || phoneString.isEmpty()) return;
        BWPhone phoneToDelete = null;
        for (BWPhone phone2 : phones) {
            if (phoneString.equals(phone2.getPhone())) {
                phoneToDelete = phone2;
                break;
            }
        }
        if (phoneToDelete != null) {
            phones.remove(phoneToDelete);
        }
    }

    public List<BWAddress> getAddresses() {
        return addresses;
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<BWOrgField> getFields() {
        return fields;
    }

    public int getId() {
        return id;
    }

    public List<BWPhone> getPhones() {
        return phones;
    }

    public List<String> getPrivateKeys() {
        return privateKeys;
    }

    /**
     * When no profile has this org id, a new BWOrgProfile(orgId) is returned but not added to
     * profiles, so edits to it are not kept here.
     */
    public BWOrgProfile getProfile(int orgId) {
        for (BWOrgProfile profile : profiles) {
            if (profile.getOrgId() == orgId) {
                return profile;
            }
        }
        return new BWOrgProfile(orgId);
    }

    public List<BWOrgProfile> getProfiles() {
        return profiles;
    }

    /**
     * Scans from the end and stops at the first hit, so with duplicate ids only the last matching
     * attachment is removed.
     */
    public void removeAttachment(int attachmentId) {
        if (attachments == null) return;
        int numAttachments = attachments.size();
        for (int i = numAttachments - 1; i >= 0; i--) {
            if (attachments.get(i).getId() == attachmentId) {
                attachments.remove(i);
                break;
            }
        }
    }

    /**
     * Does nothing when no profile has this org id; unlike getProfile it creates none.
     */
    public void setJobTitle(int orgId, String jobTitle) {
        for (BWOrgProfile profile : profiles) {
            if (profile.getOrgId() == orgId) {
                profile.setJobTitle(jobTitle);
                break;
            }
        }
    }

    /**
     * Returns a new list on each call, but its elements are the same objects held in fields.
     */
    public ArrayList<BWOrgField> getFields(int orgId) {
        ArrayList<BWOrgField> orgFields = new ArrayList<>();
        for (BWOrgField orgField : fields) {
            if (orgField.getOrgId() == orgId) {
                orgFields.add(orgField);
            }
        }
        return orgFields;
    }
}
