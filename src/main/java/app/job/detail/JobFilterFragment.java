/*
 * Builds an editable filter from the stored job filter, shows it as an expandable list of option
 * groups, and hands the edited filter back when the view is torn down. setUpView adds one group
 * each for update, hierarchy, priority and progress. It adds a template group only when the filter
 * has cached templates, and every item records whether the filter currently selects it.
 * FilterAdapter renders the groups straight from that list, and a FilterClickListener attached
 * last receives child taps. onDestroyView pushes the filter to the job service and refreshes the
 * jobs, so edits take effect only when the screen is left.
 */
package app.job.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.fleet.JobService;
import app.fleet.ServiceRegistry;
import app.util.FontLoader;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.apis.objects.TLJob;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;
import java.util.List;

public class JobFilterFragment extends BaseFragment
{
    public ExpandableListView filterList;
    public FilterAdapter adapter;
    public BWJobFilter filter;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_job_filter;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void setUpView(final ServiceRegistry container, View view)
    {
        // get the filter object
        BWJobFilter stored = getJobStore().getFilter();

        // The screen edits a new BWJobFilter built from the stored one; the edits reach the job
        // service only through onDestroyView.
        filter = new BWJobFilter(stored);

        filterList = view.findViewById(R.id.list_view_filter);

        Resources r = getResources();
        ArrayList<FilterGroup> groups = new ArrayList<>();

        FilterGroupType update = FilterGroupType.update;
        String updateHeading = r.getString(R.string.update_progress);
        ArrayList<FilterItem> updateItems = new ArrayList<>();

        TLJob.Update[] updateTypes = TLJob.Update.values();
        // Only the first two update values become items. Each item's index is the enum ordinal, so
        // it maps back through values().
        for (int i = 0; i < 2; i++)
        {
            TLJob.Update type = updateTypes[i];

            boolean selected = false;

            // Update is a single value compared by identity, so at most one update item starts
            // selected. The groups below test membership in a collection and can start with
            // several items selected.
            if (filter.getUpdate() == type)
            {
                selected = true;
            }

            updateItems.add(new FilterItem(type.ordinal(), BWJob.getUpdateString(getContext(), type), selected));
        }

        groups.add(new FilterGroup(update, updateHeading, updateItems));

        FilterGroupType hierarchy = FilterGroupType.hierarchy;
        String hierarchyHeading = r.getString(R.string.hierarchy);
        ArrayList<FilterItem> hierarchyItems = new ArrayList<>();

        TLJob.Hierarchy[] hierarchyTypes = TLJob.Hierarchy.values();
        // Hierarchy follows the same pattern and offers only the first two enum values.
        for (int i = 0; i < 2; i++)
        {
            TLJob.Hierarchy type = hierarchyTypes[i];

            boolean selected = false;

            if (filter.getHierarchies().contains(type))
            {
                selected = true;
            }

            hierarchyItems.add(new FilterItem(type.ordinal(), BWJob.getHierarchyString(getContext(), type), selected));
        }

        groups.add(new FilterGroup(hierarchy, hierarchyHeading, hierarchyItems));

        FilterGroupType priority = FilterGroupType.priority;
        String priorityHeading = r.getString(R.string.priority);
        ArrayList<FilterItem> priorityItems = new ArrayList<>();

        TLJob.Priority[] priorityTypes = TLJob.Priority.values();
        // Priority offers the first three enum values.
        for (int i = 0; i < 3; i++)
        {
            TLJob.Priority type = priorityTypes[i];

            boolean selected = false;

            if (filter.getPriorities().contains(type))
            {
                selected = true;
            }

            priorityItems.add(new FilterItem(type.ordinal(), BWJob.getPriorityString(getContext(), type), selected));
        }

        groups.add(new FilterGroup(priority, priorityHeading, priorityItems));

        FilterGroupType progress = FilterGroupType.progress;
        String progressHeading = r.getString(R.string.progress);
        ArrayList<FilterItem> progressItems = new ArrayList<>();

        TLJob.Progress[] progressTypes = TLJob.Progress.values();
        // Progress offers the first four enum values.
        for (int i = 0; i < 4; i++)
        {
            TLJob.Progress type = progressTypes[i];

            boolean selected = false;

            if (filter.getProgresses().contains(type))
            {
                selected = true;
            }

            progressItems.add(new FilterItem(type.ordinal(), BWJob.getProgressString(getContext(), type), selected));
        }

        groups.add(new FilterGroup(progress, progressHeading, progressItems));

        // Without cached templates the list has only the four fixed groups, so group position 4
        // exists only when this is true.
        boolean showTemplates = !filter.getCachedTemplates().isEmpty();
        if (showTemplates) {
            FilterGroupType template = FilterGroupType.template;
            String templateHeading = r.getString(R.string.template);
            ArrayList<FilterItem> templateItems = new ArrayList<>();

            // Template items are indexed by their running position in the cached list, not by
            // template id; for example, index 2 means the third cached template.
            int templateId = 0;
            for (BWJobTemplate t : filter.getCachedTemplates()) {
                boolean selected = false;

                // A cached template counts as selected when any selected template has the same id,
                // so the match is by id rather than by object identity.
                for (BWJobTemplate s : filter.getTemplates()) {
                    if (t.getId() == s.getId()) {
                        selected = true;
                        break;
                    }
                }

                templateItems.add(new FilterItem(templateId++, t.getTitle(), selected));
            }
            groups.add(new FilterGroup(template, templateHeading, templateItems));
        }

        adapter = new FilterAdapter(groups);
        filterList.setAdapter(adapter);
        // Positions 0 to 3 are always the four fixed groups, in the order they were added above.
        filterList.expandGroup(0);
        filterList.expandGroup(1);
        filterList.expandGroup(2);
        filterList.expandGroup(3);
        if (showTemplates) {
            filterList.expandGroup(4);
        }

        filterList.setOnChildClickListener(new FilterClickListener(this));
    }

    /**
     * Leaving the screen hands the edited filter to the job list, which reloads with it.
     */
    @Override
    public void onDestroyView()
    {
        JobService jobService = getJobService();
        // The filter is null only if setUpView never ran; in that case nothing is pushed and no
        // refresh is requested.
        if (filter != null)
        {
            jobService.filter.update(filter);
            jobService.refreshJobs(true, null);
        }
        super.onDestroyView();
    }

    /**
     * Pairs a heading with its items. The type identifies the group regardless of its position and
     * is used by findGroup and getGroupId.
     */
    public class FilterGroup
    {
        public FilterGroupType type;
        public String heading;
        public List<FilterItem> items;

        public FilterGroup(FilterGroupType type, String heading, List<FilterItem> items)
        {
            this.type = type;
            this.heading = heading;
            this.items = items;
        }
    }

    /**
     * The index holds an enum ordinal or a template's position in the cached list. The mutable
     * selected flag is what getChildView draws as the check mark.
     */
    public class FilterItem
    {
        public int index;
        public String label;
        public boolean selected;

        public FilterItem(int id, String label, boolean selected)
        {
            this.index = id;
            this.label = label;
            this.selected = selected;
        }
    }

    public enum FilterGroupType
    {
        update, hierarchy, priority, progress, template
    }

    /**
     * Reads directly from the groups list, so a changed selected flag shows once the list redraws
     * its rows.
     */
    public class FilterAdapter extends BaseExpandableListAdapter
    {
        public final LayoutInflater inflater;
        public List<FilterGroup> groups;

        public FilterAdapter(List<FilterGroup> groups)
        {
            this.groups = groups;
            inflater = LayoutInflater.from(getActivity());
        }

        /**
         * Returns null when no group of that type exists, for example the template group when
         * there are no cached templates.
         */
        public FilterGroup findGroup(FilterGroupType type)
        {
            for (FilterGroup group : groups)
                if (group.type == type)
                    return group;
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return groups.get(groupPosition).items.get(childPosition);
        }

        /**
         * The child id is the item index, which is unique only within its group. With stable ids
         * declared, these ids must not change for an item while it is shown.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            FilterItem item = (FilterItem) getChild(groupPosition, childPosition);
            return item.index;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ChildHolder holder;

            // The row is inflated and its views looked up only for a new row; recycled rows get
            // their holder back from the tag, and keep the typeface set on first inflation.
            if (convertView == null)
            {
                v = inflater.inflate(R.layout.filter_list_item, parent, false);

                holder = new ChildHolder();
                holder.text = v.findViewById(R.id.filter_list_item_text_view);
                holder.text.setTypeface(FontLoader.load(getActivity(), "fonts/Lato-Regular.ttf"));
                holder.check = v.findViewById(R.id.selected_filter_item);
                v.setTag(holder);
            }
            else
                holder = (ChildHolder) v.getTag();

            FilterItem item = (FilterItem) getChild(groupPosition, childPosition);
            holder.text.setText(item.label);
            // INVISIBLE rather than GONE keeps the check's space, so checked and unchecked rows
            // share the same layout.
            holder.check.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);

            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return groups.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // The group id is the type's ordinal, so it stays the same whether or not the template
            // group is present.
            return groups.get(groupPosition).type.ordinal();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            View v = convertView;
            GroupHolder holder;
            if (v == null)
            {
                v = inflater.inflate(R.layout.filter_list_header, parent, false);
                holder = new GroupHolder();
                holder.title = v.findViewById(R.id.filter_list_header_text_view);
                holder.icon = v.findViewById(R.id.filter_list_header_image_view);
                holder.title.setTypeface(FontLoader.load(getActivity(), "fonts/Lato-Regular.ttf"));
                v.setTag(holder);
            }
            else
                holder = (GroupHolder) v.getTag();

            holder.title.setText(groups.get(groupPosition).heading);
            // Sets the icon's drawable state to expanded or empty so that a state-list drawable
            // shows the matching image.
            holder.icon.setImageState(new int[]{isExpanded ? android.R.attr.state_expanded : android.R.attr.state_empty}, false);

            return v;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Every child is selectable, so taps on any item reach the child click listener.
            return true;
        }

        public class GroupHolder
        {
            public TextView title;
            public ImageView icon;
        }

        public class ChildHolder
        {
            public TextView text;
            public ImageView check;
        }

    }
}
