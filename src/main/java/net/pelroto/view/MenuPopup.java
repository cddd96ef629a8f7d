package net.pelroto.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.evtavio.chuanggu.R;
import net.pelroto.util.AppData;

/**
 * A popup list under its anchor; tapping item i sends the broadcast {@code action} with the int
 * extra "message" = i + 1, and closes.
 */
public class MenuPopup {
	private final PopupWindow window;

	public MenuPopup(LayoutInflater inflater, String[] items, final String action) {
		View view = inflater.inflate(R.layout.pop_layout, null);
		ListView list = (ListView) view.findViewById(R.id.popinfo);
		list.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
				android.R.layout.simple_list_item_1, items));
		window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(action);
				intent.putExtra("message", position + 1);
				AppData.glob.sendBroadcast(intent);
				window.dismiss();
			}
		});
	}

	public void show(View anchor, int[] location) {
		window.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, location[0],
				location[1] + anchor.getHeight());
	}
}
