/*
 * Adapter over a caller-supplied list of drawer items, which it changes in place. Filter entries
 * form a run ahead of the fixed items: getPositionForNewFilterItem finds the slot after the last
 * filter entry, addItem inserts there, and removeFilterItem drops one entry by its filter. getView
 * shows proposal counters only for filter entries and blanks them for every other row.
 */
package info.androidhive.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlemex.R;
import com.renlemex.filters.ProposalsFilter;

import java.util.List;

/**
 * Drawer entries: the filters with their proposal counters, then the fixed items.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	/**
	 * Static, so ids from getNewItemId are unique across all adapters in the process. The first
	 * call returns 1, so 0 never names an item.
	 */
	private static int lastItemId = 0;

	private Context context;
	private List<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	public static int getNewItemId() {
		return ++lastItemId;
	}

	public void addItem(int position, NavDrawerItem item) {
		navDrawerItems.add(position, item);
		notifyDataSetChanged();
	}

	/**
	 * Returns the index just after the last NavDrawerFilterItem; with filter entries at 0 and 1 it
	 * returns 2. With no filter entries it returns 0, the head of the list.
	 */
	public int getPositionForNewFilterItem() {
		int position = 0;
		for (int i = 0; i < navDrawerItems.size(); i++) {
			if (navDrawerItems.get(i) instanceof NavDrawerFilterItem) {
				position = i + 1;
			}
		}
		return position;
	}

	/**
	 * Matches the filter by reference, not by equals, and removes only the first match. It
	 * notifies the list even when nothing was removed.
	 */
	public void removeFilterItem(ProposalsFilter filter) {
		for (int i = 0; i < navDrawerItems.size(); i++) {
			NavDrawerItem item = navDrawerItems.get(i);
			if (item instanceof NavDrawerFilterItem && ((NavDrawerFilterItem) item).getFilter() == filter) {
				navDrawerItems.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the first item whose id equals tag. When none matches it returns 0, which looks the
	 * same as a match on the first row.
	 */
	public int getPositionByTag(int tag) {
		for (int i = 0; i < navDrawerItems.size(); i++) {
			if (navDrawerItems.get(i).getId() == tag) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the texts of its last use, so every field below is set on each
		// call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		NavDrawerItem item = navDrawerItems.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		TextView counter = (TextView) convertView.findViewById(R.id.counter);
		TextView counterNew = (TextView) convertView.findViewById(R.id.counter_new);
		if (item instanceof NavDrawerFilterItem) {
			ProposalsFilter filter = ((NavDrawerFilterItem) item).getFilter();
			counter.setText(String.valueOf(filter.getCountProposals()));
			counterNew.setText(String.valueOf(filter.getCountNewProposals()));
		} else {
			// Cleared here because a recycled row may still show a filter's counters.
			counter.setText("");
			counterNew.setText("");
		}
		return convertView;
	}
}
