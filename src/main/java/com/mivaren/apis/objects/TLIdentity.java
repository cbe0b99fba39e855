/*
 * Reads an identity record from JSON and turns its arrays of addresses, files, org fields, org
 * profiles, phones and private keys into lists. Each list reader walks its array in order and
 * stops at the first element it cannot read. It returns the items gathered so far, or an empty
 * list when the array is absent. The '__typename' string tells human identities from vehicle
 * identities.
 */
package com.mivaren.apis.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TLIdentity extends TLBase {

  private static final String TAG = "TLIdentity";

  public ArrayList<TLAddress> Addresses() {
    var addresses = new ArrayList<TLAddress>();
    try {
      // Each array entry is a wrapper whose 'address' member holds the address itself, so an entry
      // without that member ends the loop early.
      var aArr = jsonObj.getJSONArray("addresses");
      for (int i = 0, cnt = aArr.length(); i < cnt; i++) {
        addresses.add(new TLAddress(aArr.getJSONObject(i).getJSONObject("address")));
      }
    } catch (JSONException ignored) { }
    return addresses;
  }

  public ArrayList<TLAttachment> Attachments() {
    var attachments = new ArrayList<TLAttachment>();
    try {
      var aArr = jsonObj.getJSONArray("files");
      for (int i = 0, cnt = aArr.length(); i < cnt; i++) {
        // Entries in 'files' wrap the attachment under 'file', following the same layout as
        // addresses.
        attachments.add(new TLAttachment(aArr.getJSONObject(i).getJSONObject("file")));
      }
    } catch (JSONException ignored) { }
    return attachments;
  }

  public long CreatedAt() {
    return getTimeStamp("createdAt", "");
  }

  public int Id() {
    return jsonObj.optInt("id", 0);
  }

  /**
   * Both type checks compare '__typename' exactly, so an absent or differently cased value makes
   * isHuman and isVehicle both false.
   */
  public boolean isHuman() {
    return optString(jsonObj, "__typename", "").equals("IdentityHuman");
  }

  public boolean isVehicle() {
    return optString(jsonObj, "__typename", "").equals("IdentityVehicle");
  }

  public ArrayList<TLOrgField> OrgFields() {
    var orgFields = new ArrayList<TLOrgField>();
    try {
      var oArr = jsonObj.getJSONArray("orgFields");
      for (int i = 0, cnt = oArr.length(); i < cnt; i++) {
        // Org fields are built through the newInstance factory rather than a constructor, unlike
        // the other list readers.
        orgFields.add(TLOrgField.newInstance(oArr.getJSONObject(i)));
      }
    }
    catch (JSONException ignored) { }
    return orgFields;
  }

  public ArrayList<TLOrgProfile> OrgProfiles() {
    var orgProfiles = new ArrayList<TLOrgProfile>();
    try {
      var oArr = jsonObj.getJSONArray("orgProfiles");
      for (int i = 0, cnt = oArr.length(); i < cnt; i++) {
        orgProfiles.add(new TLOrgProfile(oArr.getJSONObject(i)));
      }
    }
    catch (JSONException ignored) { }
    return orgProfiles;
  }

  public ArrayList<TLPhone> Phones() {
    var phones = new ArrayList<TLPhone>();
    try {
      var pArr = jsonObj.getJSONArray("phones");
      for (int i = 0, cnt = pArr.length(); i < cnt; i++) {
        phones.add(new TLPhone(pArr.getJSONObject(i)));
      }
    }
    catch (JSONException ignored) { }
    return phones;
  }

  public ArrayList<String> PrivateKeys() {
    var keys = new ArrayList<String>();
    try {
      var kArr = jsonObj.getJSONArray("privateKeys");
      for (int i = 0, cnt = kArr.length(); i < cnt; i++) {
        keys.add(kArr.getString(i));
      }
    }
    catch (JSONException ignored) { }
    return keys;
  }

  public TLIdentity(String jStr) {
    super(jStr);
  }

  public TLIdentity(JSONObject jObj) {
    super(jObj);
  }

}
