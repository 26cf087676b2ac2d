/*
 * Navigation drawer entry tied to a ProposalsFilter, whose title is read from the filter on each
 * call rather than stored here.
 */
package info.androidhive.slidingmenu;

import com.renlemex.filters.ProposalsFilter;

public class NavDrawerFilterItem extends NavDrawerItem {

	private ProposalsFilter filter;

	public NavDrawerFilterItem(int id, ProposalsFilter filter, int icon) {
		super(id, icon);
		this.filter = filter;
	}

	@Override
	public String getTitle() {
		// Requires a non-null filter.
		return (getFilter().getTitle());
	}

	public ProposalsFilter getFilter() {
		return filter;
	}
}
