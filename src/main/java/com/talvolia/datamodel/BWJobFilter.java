/*
 * Holds the settings for filtering a job list: a text query, an update mode, and selected
 * hierarchies, priorities, progresses and templates, plus a list of cached templates. reset sets
 * the defaults, and the setters, removeFilterField and update change them afterwards.
 * getFilterStrings turns each non-empty setting into display text keyed by its FilterField
 * ordinal, and description joins those texts in a fixed order. isEqual compares two filters field
 * by field, treating each list as unordered. The copy constructor and update build new lists but
 * share the element objects with the source filter.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.util.SparseArray;

import com.mivaren.apis.objects.TLJob;

import java.util.ArrayList;
import java.util.List;

public class BWJobFilter {
    private String query;
    /**
     * The lists are created at declaration because reset clears them in place rather than creating
     * them.
     */
    private List<TLJob.Hierarchy> hierarchies = new ArrayList<>();
    private List<TLJob.Priority> priorities = new ArrayList<>();
    private List<TLJob.Progress> progresses = new ArrayList<>();
    private List<BWJobTemplate> templates = new ArrayList<>();
    private TLJob.Update update;
    private List<BWJobTemplate> cachedTemplates = new ArrayList<>();

    /**
     * Joins the BWJob label of each hierarchy with ", ", e.g. [main, sub] gives "label(main),
     * label(sub)"; an empty list gives "", which getFilterStrings reads as "field not set".
     */
    private String getHierarchyString(Context context, boolean detailed) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!hierarchies.isEmpty()) {
            stringBuilder.append(BWJob.getHierarchyString(context, hierarchies.get(0)));
            int numHierarchies = hierarchies.size();
            for (int i = 1; i < numHierarchies; i++) {
                stringBuilder.append(", ");
                stringBuilder.append(BWJob.getHierarchyString(context, hierarchies.get(i)));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same joining rule as getHierarchyString, using BWJob priority labels.
     */
    private String getPriorityString(Context context, boolean detailed) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!priorities.isEmpty()) {
            stringBuilder.append(BWJob.getPriorityString(context, priorities.get(0)));
            int numPriorities = priorities.size();
            for (int i = 1; i < numPriorities; i++) {
                stringBuilder.append(", ");
                stringBuilder.append(BWJob.getPriorityString(context, priorities.get(i)));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same joining rule as getHierarchyString, using BWJob progress labels.
     */
    private String getProgressString(Context context, boolean detailed) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!progresses.isEmpty()) {
            stringBuilder.append(BWJob.getProgressString(context, progresses.get(0)));
            int numProgresses = progresses.size();
            for (int i = 1; i < numProgresses; i++) {
                stringBuilder.append(", ");
                stringBuilder.append(BWJob.getProgressString(context, progresses.get(i)));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Uses each template's title, so no Context is needed.
     */
    private String getTemplateString(boolean detailed) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!templates.isEmpty()) {
            stringBuilder.append(templates.get(0).getTitle());
            int numTemplates = templates.size();
            for (int i = 1; i < numTemplates; i++) {
                stringBuilder.append(", ");
                stringBuilder.append(templates.get(i).getTitle());
            }
        }
        return stringBuilder.toString();
    }

    private String getUpdateString(Context context, boolean detailed) {
        return BWJob.getUpdateString(context, update);
    }

    /**
     * Both filters must have a non-null query, since it is compared with equals; update is
     * compared by identity. For each list the sizes must match and every element of filter1 must
     * occur in filter2, so order is ignored: progresses [backlog, ready] and [ready, backlog] are
     * equal. Membership is checked from filter1's side only, so [ready, ready] against [ready,
     * backlog] also passes.
     */
    public static boolean isEqual(BWJobFilter filter1, BWJobFilter filter2) {
        if (!filter1.query.equals(filter2.query)) {
            return false;
        }
        if (filter1.update != filter2.update) {
            return false;
        }
        if (filter1.hierarchies.size() != filter2.hierarchies.size()) {
            return false;
        }
        for (TLJob.Hierarchy hierarchy : filter1.hierarchies) {
            boolean hierarchyFound = false;
            for (TLJob.Hierarchy hierarchyToCompare : filter2.hierarchies) {
                if (hierarchy == hierarchyToCompare) {
                    hierarchyFound = true;
                    break;
                }
            }
            if (!hierarchyFound) {
                return false;
            }
        }
        if (filter1.priorities.size() != filter2.priorities.size()) {
            return false;
        }
        for (TLJob.Priority priority : filter1.priorities) {
            boolean priorityFound = false;
            for (TLJob.Priority priorityToCompare : filter2.priorities) {
                if (priority == priorityToCompare) {
                    priorityFound = true;
                    break;
                }
            }
            if (!priorityFound) {
                return false;
            }
        }
        if (filter1.progresses.size() != filter2.progresses.size()) {
            return false;
        }
        for (TLJob.Progress progress : filter1.progresses) {
            boolean progressFound = false;
            for (TLJob.Progress progressToCompare : filter2.progresses) {
                if (progress == progressToCompare) {
                    progressFound = true;
                    break;
                }
            }
            if (!progressFound) {
                return false;
            }
        }
        if (filter1.templates.size() != filter2.templates.size()) {
            return false;
        }
        // Templates are matched by getId, not by object identity, so two distinct objects with the
        // same id count as the same template.
        for (BWJobTemplate template : filter1.templates) {
            boolean templateFound = false;
            for (BWJobTemplate templateToCompare : filter2.templates) {
                if (template.getId() == templateToCompare.getId()) {
                    templateFound = true;
                    break;
                }
            }
            if (!templateFound) {
                return false;
            }
        }
        if (filter1.cachedTemplates.size() != filter2.cachedTemplates.size()) {
            return false;
        }
        for (BWJobTemplate template : filter1.cachedTemplates) {
            boolean templateFound = false;
            for (BWJobTemplate templateToCompare : filter2.cachedTemplates) {
                if (template.getId() == templateToCompare.getId()) {
                    templateFound = true;
                    break;
                }
            }
            if (!templateFound) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ordinals are the keys used in the SparseArray from getFilterStrings and fix the order in
     * description, so reordering the constants changes both.
     */
    public enum FilterField {
        query,
        update,
        hierarchies,
        priorities,
        progresses,
        templates

    }

    public BWJobFilter() {
        reset();
    }

    /**
     * New lists are built, so adding to or removing from one filter's lists does not affect the
     * other, but the template objects are shared.
     */
    public BWJobFilter(BWJobFilter jobFilter) {
        this.query = jobFilter.query;
        this.update = jobFilter.update;
        this.hierarchies = new ArrayList<>(jobFilter.hierarchies);
        this.progresses = new ArrayList<>(jobFilter.progresses);
        this.priorities = new ArrayList<>(jobFilter.priorities);
        this.templates = new ArrayList<>(jobFilter.templates);
        this.cachedTemplates = new ArrayList<>(jobFilter.cachedTemplates);
    }

    /**
     * True only when update is TLJob.Update.system.
     */
    public Boolean autoUpdate() {
        return getUpdate() == TLJob.Update.system;
    }

    /**
     * Fields are joined with " | " in FilterField order, and the result starts with "| ". A field
     * left out of getFilterStrings reads as empty.
     */
    public String description(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("| ");
            // With a null context the map is empty, so the result is "| " followed by six empty
            // fields, each closed by " | ".
            SparseArray<String> stringMap = getFilterStrings(context, true);
            stringBuilder.append(stringMap.get(BWJobFilter.FilterField.query.ordinal(), "")).append(" | ");
            stringBuilder.append(stringMap.get(BWJobFilter.FilterField.update.ordinal(), "")).append(" | ");
            stringBuilder.append(stringMap.get(BWJobFilter.FilterField.hierarchies.ordinal(), "")).append(" | ");
            stringBuilder.append(stringMap.get(BWJobFilter.FilterField.priorities.ordinal(), "")).append(" | ");
            stringBuilder.append(stringMap.get(BWJobFilter.FilterField.progresses.ordinal(), "")).append(" | ");
            stringBuilder.append(stringMap.get(BWJobFilter.FilterField.templates.ordinal(), "")).append(" | ");
        return stringBuilder.toString();
    }

    public List<BWJobTemplate> getCachedTemplates() {
        return cachedTemplates;
    }

    /**
     * With a null context an empty map is returned. A field is put only when its text is
     * non-empty, so an absent key means the field is not set. The query is wrapped in double
     * quotes, e.g. abc gives "abc" with the quotes included. query must be non-null here because
     * isEmpty is called on it.
     */
    public SparseArray<String> getFilterStrings(Context context, boolean detailed) {
        SparseArray<String> stringMap = new SparseArray<>();
        if (context == null) {
            return stringMap;
        }
        String query = this.query;
        if (!query.isEmpty()) {
            stringMap.put(FilterField.query.ordinal(), "\"" + query + "\"");
        }
        // The update text is stored whenever BWJob returns a non-empty label for the current
        // update value.
        String updateString = getUpdateString(context, detailed);
        if (!updateString.isEmpty()) {
            stringMap.put(FilterField.update.ordinal(), updateString);
        }
        String hierarchyString = getHierarchyString(context, detailed);
        if (!hierarchyString.isEmpty()) {
            stringMap.put(FilterField.hierarchies.ordinal(), hierarchyString);
        }
        String priorityString = getPriorityString(context, detailed);
        if (!priorityString.isEmpty()) {
            stringMap.put(FilterField.priorities.ordinal(), priorityString);
        }
        String progressString = getProgressString(context, detailed);
        if (!progressString.isEmpty()) {
            stringMap.put(FilterField.progresses.ordinal(), progressString);
        }
        String templateString = getTemplateString(detailed);
        if (!templateString.isEmpty()) {
            stringMap.put(FilterField.templates.ordinal(), templateString);
        }
        return stringMap;
    }

    public List<TLJob.Hierarchy> getHierarchies() {
        return hierarchies;
    }

    public List<TLJob.Priority> getPriorities() {
        return priorities;
    }

    public List<TLJob.Progress> getProgresses() {
        return progresses;
    }

    public String getQuery() {
        return query;
    }

    public List<BWJobTemplate> getTemplates() {
        return templates;
    }

    public TLJob.Update getUpdate() {
        return update;
    }

    public Boolean isParent() {
        return null;
    }

    /**
     * Gives three states: null when both main and sub or neither are selected, false when only
     * main is selected, and true when only sub is selected, e.g. [sub] gives true and [main, sub]
     * gives null.
     */
    public Boolean isSub() {
        boolean mainMatch = false;
        boolean subMatch = false;
        for (TLJob.Hierarchy hierarchy : hierarchies) {
            if (hierarchy == TLJob.Hierarchy.sub) {
                subMatch = true;
            }
            if (hierarchy == TLJob.Hierarchy.main) {
                mainMatch = true;
            }
        }
        if (mainMatch == subMatch) {
            return null;
        } else if (mainMatch) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The update case leaves update as it is, and cachedTemplates is never touched here.
     */
    public void removeFilterField(FilterField field) {
        switch (field) {
            case query:
                query = "";
                break;
            case update:
                break;
            case hierarchies:
                hierarchies.clear();
                break;
            case priorities:
                priorities.clear();
                break;
            case progresses:
                progresses.clear();
                break;
            case templates:
                templates.clear();
                break;
        }
    }

    /**
     * The defaults are an empty query, the user update mode, and progresses backlog, ready and
     * progressing, with every other list empty. The current list objects are cleared in place, so
     * a list obtained earlier from a getter is emptied as well.
     */
    public void reset() {
        query = "";
        update = TLJob.Update.user;
        hierarchies.clear();
        progresses.clear();
        priorities.clear();
        templates.clear();
        cachedTemplates.clear();
        progresses.add(TLJob.Progress.backlog);
        progresses.add(TLJob.Progress.ready);
        progresses.add(TLJob.Progress.progressing);
    }

    /**
     * The argument is copied into a new list, so later changes to the caller's list do not reach
     * this filter; a null argument throws NullPointerException.
     */
    public void setCachedTemplates(List<BWJobTemplate> cachedTemplates) {
        this.cachedTemplates = new ArrayList<>(cachedTemplates);
    }

    /**
     * query should stay non-null, because getFilterStrings calls isEmpty on it and isEqual calls
     * equals on it.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void setUpdate(TLJob.Update update) {
        this.update = update;
    }

    /**
     * Gives one id per selected template in list order, with duplicates kept.
     */
    public List<Long> templateIds() {
        List<Long> templateIds = new ArrayList<>();
        for (BWJobTemplate template : templates) {
            templateIds.add(template.getId());
        }
        return templateIds;
    }

    /**
     * Unlike reset, this replaces the list objects, so lists obtained earlier from the getters no
     * longer reflect this filter.
     */
    public void update(BWJobFilter jobFilter) {
        this.query = jobFilter.query;
        this.update = jobFilter.update;
        this.hierarchies = new ArrayList<>(jobFilter.hierarchies);
        this.progresses = new ArrayList<>(jobFilter.progresses);
        this.priorities = new ArrayList<>(jobFilter.priorities);
        this.templates = new ArrayList<>(jobFilter.templates);
        this.cachedTemplates = new ArrayList<>(jobFilter.cachedTemplates);
    }
}
