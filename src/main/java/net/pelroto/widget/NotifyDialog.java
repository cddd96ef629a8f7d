package net.pelroto.widget;

import android.app.Dialog;
import android.content.Context;

/** A plain dialog; the screens only declare one and dismiss it. */
public class NotifyDialog extends Dialog {
	/**
	 * Only the context constructor; nothing is added to Dialog.
	 */
	public NotifyDialog(Context context) {
		super(context);
	}
}
