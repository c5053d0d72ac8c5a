package br.com.jalvalor.icpm.mobile.listeners;

import br.com.jalvalor.icpm.mobile.view.ViewType;

/**
 * Generic action controller.
 */
public interface FullController extends Controller {
    /**
     * Called when an item is selected.
     * 
     * @param position the item position.
     * @param item the selected item.
     */
    void itemSelected(int position, Object item);

    /**
     * Called when changing the current view.
     * 
     * @param view the current view type.
     * @param record the record to pass to the view, can be null.
     */
    void switchView(ViewType view, Object record);
}
