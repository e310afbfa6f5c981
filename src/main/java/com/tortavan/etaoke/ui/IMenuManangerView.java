/*
 * Show, hide and showing-state contract implemented by switchable panels such as
 * CategoryManagerView.
 */
package com.tortavan.etaoke.ui;

public interface IMenuManangerView {

	public void show();

	public void hide();

	public boolean isShowing();
}
