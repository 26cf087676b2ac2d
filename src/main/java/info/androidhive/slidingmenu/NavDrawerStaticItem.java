/*
 * Navigation drawer entry with a fixed type code and a title kept in its own field, which setTitle
 * can replace after construction.
 */
package info.androidhive.slidingmenu;

public class NavDrawerStaticItem extends NavDrawerItem {

	private int staticItemType;
	private String title;

	public NavDrawerStaticItem(int id, int staticItemType, String title, int icon) {
		super(id, icon);
		this.staticItemType = staticItemType;
		this.title = title;
	}

	public int getStaticItemType() {
		return staticItemType;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
