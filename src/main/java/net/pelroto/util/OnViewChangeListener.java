package net.pelroto.util;

public interface OnViewChangeListener {
	void OnViewChange(int view);
}
