/*
 * Base for drawer entries. It holds an id and an icon resource and leaves the title text to each
 * subclass.
 */
package info.androidhive.slidingmenu;

public abstract class NavDrawerItem {

	private int id;
	private int icon;

	public NavDrawerItem(int id, int icon) {
		this.id = id;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public abstract String getTitle();
}
