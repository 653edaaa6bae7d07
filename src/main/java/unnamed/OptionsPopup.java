/*
 * Wraps one PopupMenu made for an anchor view and passes inflation, its menu, item clicks and
 * showing straight through to it. The listener type extends PopupMenu's own, so
 * setOnItemClickListener hands it over unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu anchored to a view. The PopupMenu stays in the field mPopup, where the screen's
 * reflection looks for it.
 */
public class OptionsPopup {

	public interface OnItemClickListener extends PopupMenu.OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	private final PopupMenu mPopup;

	public OptionsPopup(Context context, View anchor) {
		mPopup = new PopupMenu(context, anchor);
	}

	public MenuInflater getInflater() {
		return mPopup.getMenuInflater();
	}

	public Menu getMenu() {
		return mPopup.getMenu();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mPopup.setOnMenuItemClickListener(listener);
	}

	public void show() {
		mPopup.show();
	}
}
