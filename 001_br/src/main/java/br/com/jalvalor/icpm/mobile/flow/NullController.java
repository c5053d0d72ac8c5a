/*
 * A FullController whose every callback does nothing, for views that need a controller but should
 * not react to user actions.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.view.ViewType;

public class NullController implements FullController {

	@Override
	public void ok(Object returnValue) {
	}

	@Override
	public void cancel(Object returnValue) {
	}

	@Override
	public void hardBack() {
	}

	@Override
	public void itemSelected(int index, Object item) {
	}

	@Override
	public void switchView(ViewType view, Object parameter) {
	}

}
