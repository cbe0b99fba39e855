/*
 * Handles taps on child rows of the job filter's expandable list. It reads the tapped FilterItem
 * and its group type from the fragment's adapter, and changes the fragment's shared filter object
 * directly. The one-choice update group then re-marks its rows; the four toggle groups re-mark
 * theirs only when something changed. The adapter is then told to redraw. Group ids serve as
 * FilterGroupType ordinals. An item's index is either a TLJob enum ordinal or, for templates, a
 * position in the filter's cached template list.
 */
package app.job.detail;

import android.view.View;
import android.widget.ExpandableListView;

import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.apis.objects.TLJob;

public class FilterClickListener implements ExpandableListView.OnChildClickListener {
    /**
     * Fragment whose adapter and filter are read and changed in place on every tap.
     */
    public final JobFilterFragment fragment;

    public FilterClickListener(final JobFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
                                final int childPosition, final long id) {

        // The cast requires every child the adapter returns to be a FilterItem; any other object
        // throws ClassCastException here.
        final JobFilterFragment.FilterItem item = (JobFilterFragment.FilterItem) fragment.adapter
                .getChild(groupPosition, childPosition);

        // The group id, cast to int, indexes FilterGroupType.values(), so the adapter's group ids
        // must equal the enum's ordinals; an id outside that range throws
        // ArrayIndexOutOfBoundsException. A group type with no case below changes nothing, yet the
        // tap is still consumed.
        switch (JobFilterFragment.FilterGroupType.values()[(int) fragment.adapter.getGroupId(groupPosition)]) {
            // Single choice: item.index is a TLJob.Update ordinal, and every update item is reset to
            // match the one now set.
            case update: {
                // Only one update option is selected at a time.
                fragment.filter.setUpdate(TLJob.Update.values()[item.index]);
                // Example: tapping the row with index 2 sets Update constant 2, then this loop
                // marks only the row with index 2 and clears every other, even when 2 was already
                // set. An index outside the Update constants throws before the loop.
                for (final JobFilterFragment.FilterItem updateItem
                        : fragment.adapter.findGroup(JobFilterFragment.FilterGroupType.update).items) {
                    // Compares against the value read back from the filter rather than item.index,
                    // so the rows mirror what the filter actually holds.
                    updateItem.selected = updateItem.index == fragment.filter.getUpdate().ordinal();
                }
                // Selection flags are plain fields, so the list shows the new check states only
                // after this notification.
                fragment.adapter.notifyDataSetChanged();
                break;
            }
            // item.index is a TLJob.Hierarchy ordinal. A selected value is removed, an unselected
            // one is added, and an index matching no constant changes nothing and skips the
            // refresh.
            case hierarchy: {
                // Drop the hierarchy if it is selected, otherwise add it.
                boolean changed = false;
                // The matching selected instance is kept so that remove() receives the exact
                // object held in the filter.
                TLJob.Hierarchy match = null;
                for (final TLJob.Hierarchy hierarchy : fragment.filter.getHierarchies()) {
                    if (hierarchy.ordinal() == item.index) {
                        match = hierarchy;
                        break;
                    }
                }
                if (match != null) {
                    fragment.filter.getHierarchies().remove(match);
                    changed = true;
                } else {
                    // Example: with index 1, if Hierarchy constant 1 was selected it was removed
                    // above; otherwise this loop adds Hierarchy.values()[1]. Adding only when no
                    // match exists keeps the toggle from inserting a second copy.
                    for (final TLJob.Hierarchy hierarchy : TLJob.Hierarchy.values()) {
                        if (hierarchy.ordinal() == item.index) {
                            fragment.filter.getHierarchies().add(hierarchy);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    // Every row's flag is rebuilt from the filter, rather than only the tapped row
                    // being flipped, so the rows cannot drift from the filter's contents. The cost
                    // is rows times selected values.
                    for (final JobFilterFragment.FilterItem hierarchyItem
                            : fragment.adapter.findGroup(JobFilterFragment.FilterGroupType.hierarchy).items) {
                        boolean isSelected = false;
                        for (final TLJob.Hierarchy hierarchy : fragment.filter.getHierarchies()) {
                            if (hierarchy.ordinal() == hierarchyItem.index) {
                                isSelected = true;
                                break;
                            }
                        }
                        hierarchyItem.selected = isSelected;
                    }
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Same toggle as hierarchy, with item.index read as a TLJob.Priority ordinal.
            case priority: {
                // Drop the priority if it is selected, otherwise add it.
                boolean changed = false;
                TLJob.Priority match = null;
                for (final TLJob.Priority priority : fragment.filter.getPriorities()) {
                    if (priority.ordinal() == item.index) {
                        match = priority;
                        break;
                    }
                }
                // Remove and add are exclusive, so one tap either deselects or selects, never
                // both.
                if (match != null) {
                    fragment.filter.getPriorities().remove(match);
                    changed = true;
                } else {
                    for (final TLJob.Priority priority : TLJob.Priority.values()) {
                        if (priority.ordinal() == item.index) {
                            fragment.filter.getPriorities().add(priority);
                            changed = true;
                            break;
                        }
                    }
                }
                // Skipping the refresh when nothing changed avoids a redraw for an index that
                // matches no Priority constant.
                if (changed) {
                    for (final JobFilterFragment.FilterItem priorityItem
                            : fragment.adapter.findGroup(JobFilterFragment.FilterGroupType.priority).items) {
                        boolean isSelected = false;
                        for (final TLJob.Priority priority : fragment.filter.getPriorities()) {
                            if (priority.ordinal() == priorityItem.index) {
                                isSelected = true;
                                break;
                            }
                        }
                        priorityItem.selected = isSelected;
                    }
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Same toggle as hierarchy, with item.index read as a TLJob.Progress ordinal.
            case progress: {
                // Drop the progress if it is selected, otherwise add it.
                boolean changed = false;
                TLJob.Progress match = null;
                for (final TLJob.Progress progress : fragment.filter.getProgresses()) {
                    if (progress.ordinal() == item.index) {
                        match = progress;
                        break;
                    }
                }
                // Same remove-then-add rule as the other toggles; an index beyond the Progress
                // constants leaves the filter and the rows untouched.
                if (match != null) {
                    fragment.filter.getProgresses().remove(match);
                    changed = true;
                } else {
                    for (final TLJob.Progress progress : TLJob.Progress.values()) {
                        if (progress.ordinal() == item.index) {
                            fragment.filter.getProgresses().add(progress);
                            changed = true;
                            break;
                        }
                    }
                }
                // Rows are re-marked by comparing their index with the ordinals now in the
                // progress selection.
                if (changed) {
                    for (final JobFilterFragment.FilterItem progressItem
                            : fragment.adapter.findGroup(JobFilterFragment.FilterGroupType.progress).items) {
                        boolean isSelected = false;
                        for (final TLJob.Progress progress : fragment.filter.getProgresses()) {
                            if (progress.ordinal() == progressItem.index) {
                                isSelected = true;
                                break;
                            }
                        }
                        progressItem.selected = isSelected;
                    }
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            }
            // Here item.index is a position in the cached template list, not an enum ordinal, so
            // the rows must follow that list's order; an index past its end fails in get.
            case template: {
                // Drop the template if it is selected, otherwise add the cached one with the same id.
                final BWJobTemplate clicked = fragment.filter.getCachedTemplates().get(item.index);
                boolean changed = false;
                BWJobTemplate match = null;
                for (final BWJobTemplate selectedTemplate : fragment.filter.getTemplates()) {
                    // Templates are matched by id, so a selected template that is a different
                    // object from the cached one still counts as the same template.
                    if (selectedTemplate.getId() == clicked.getId()) {
                        match = selectedTemplate;
                        break;
                    }
                }
                if (match != null) {
                    fragment.filter.getTemplates().remove(match);
                    changed = true;
                } else {
                    // The template added is the first cached one with the tapped id, so with
                    // duplicate ids the earliest cached entry is the one selected.
                    for (final BWJobTemplate cachedTemplate : fragment.filter.getCachedTemplates()) {
                        if (cachedTemplate.getId() == clicked.getId()) {
                            fragment.filter.getTemplates().add(cachedTemplate);
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    for (final JobFilterFragment.FilterItem templateItem
                            : fragment.adapter.findGroup(JobFilterFragment.FilterGroupType.template).items) {
                        boolean isSelected = false;
                        for (final BWJobTemplate selectedTemplate : fragment.filter.getTemplates()) {
                            // Rows are marked by matching a selected template's title against the
                            // row label, not by id, so every row whose label equals a selected
                            // title is shown as selected.
                            if (selectedTemplate.getTitle().equals(templateItem.label)) {
                                isSelected = true;
                                break;
                            }
                        }
                        templateItem.selected = isSelected;
                    }
                    fragment.adapter.notifyDataSetChanged();
                }
                break;
            }
        }

        // Returning true marks the tap as handled in every branch, including taps that changed
        // nothing.
        return true;
    }
}
