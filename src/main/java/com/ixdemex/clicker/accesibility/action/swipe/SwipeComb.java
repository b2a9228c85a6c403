/*
 * Pairs the start and end handles of one swipe under an index. Each setter also calls setSwipeComb
 * on the handle, which links the handle back to this pair and makes it build its edit dialog.
 */
package com.ixdemex.clicker.accesibility.action.swipe;

public class SwipeComb {

	private int index;
	private SwipePointView startView;
	private SwipePointView endView;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public SwipePointView getStartView() {
		return startView;
	}

	public void setStartView(SwipePointView startView) {
		startView.setSwipeComb(this);
		this.startView = startView;
	}

	public SwipePointView getEndView() {
		return endView;
	}

	public void setEndView(SwipePointView endView) {
		endView.setSwipeComb(this);
		this.endView = endView;
	}
}
