/*
 * Reads the template's id and title from its JSON form through ToJson. A missing id gives 0, and a
 * missing title falls back to the default given to optString, an empty string.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLBase;
import com.mivaren.apis.objects.TLJobTemplate;

/**
 * Copy of a job template: its id and title, read from the template's "id" and "title" fields.
 */
public class BWJobTemplate {
    private final long id;
    private final String title;

    public BWJobTemplate(TLJobTemplate template) {
        id = template.ToJson().optLong("id", 0);
        title = TLBase.optString(template.ToJson(), "title", "");
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
