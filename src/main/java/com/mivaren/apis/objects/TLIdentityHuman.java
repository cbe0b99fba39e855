/*
 * Adds nothing to TLIdentity except two constructors, one taking JSON text and one a parsed
 * JSONObject, both passed straight to the parent.
 */
package com.mivaren.apis.objects;

import org.json.JSONObject;

/**
 * A person's identity. Extends TLIdentity, so addresses, files, phones, org fields, org profiles
 * and private keys are read from this same JSON object.
 */
public class TLIdentityHuman extends TLIdentity {

  private static final String TAG = "TLIdentityHuman";

  public TLIdentityHuman(String jStr) {
    super(jStr);
  }

  public TLIdentityHuman(JSONObject jObj) {
    super(jObj);
  }

}
