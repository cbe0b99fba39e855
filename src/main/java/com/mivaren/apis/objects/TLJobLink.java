/*
 * Represents a typed link between two jobs. It maps the 'jobLinkTypeId' string to and from the
 * LinkType enum and wraps the subject and object jobs.
 */
package com.mivaren.apis.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TLJobLink extends TLBase {

  private static final String TAG = "TLJobLink";

  public enum LinkType {unknown, parentOf, contains, blocks, relatesTo, duplicates};

  /**
   * Inverse of LinkType(); unknown has no wire id and yields an empty string.
   */
  public static String LinkTypeId(LinkType type) {
    switch (type) {
      case parentOf:    return "ParentOf";
      case contains:    return "Contains";
      case blocks:      return "Blocks";
      case relatesTo:   return "RelatesTo";
      case duplicates:  return "Duplicates";
    }
    return "";
  }

  public String JobLinkTypeId() {
    return optString(jsonObj,"jobLinkTypeId","");
  }

  /**
   * Matching is case-sensitive, so 'parentof' or an absent id gives unknown.
   */
  public LinkType LinkType() {
    switch (JobLinkTypeId()) {
      case "ParentOf": return TLJobLink.LinkType.parentOf;
      case "Contains": return TLJobLink.LinkType.contains;
      case "Blocks": return TLJobLink.LinkType.blocks;
      case "RelatesTo": return TLJobLink.LinkType.relatesTo;
      case "Duplicates": return TLJobLink.LinkType.duplicates;
    }
    return TLJobLink.LinkType.unknown;
  }

  /**
   * Returns null when 'objectJob' is absent or not an object; SubjectJob behaves the same way.
   */
  public TLJob ObjectJob() {
    try {
      return new TLJob(jsonObj.getJSONObject("objectJob"));
    }
    catch (JSONException ex) {
      return null;
    }
  }

  /**
   * Returns a boxed value that is 0.0 when 'order' is missing and is never null.
   */
  public Double Order() {
    return jsonObj.optDouble("order", 0);
  }

  public TLJob SubjectJob() {
    try {
      return new TLJob(jsonObj.getJSONObject("subjectJob"));
    }
    catch (JSONException ex) {
      return null;
    }
  }

  public TLJobLink(String jStr) {
    super(jStr);
  }

  public TLJobLink(JSONObject jObj) {
    super(jObj);
  }

}
