/*
 * Adapts a list of chat-room maps into rows showing the other party's name, the last stored
 * message with its time, and how many of the other party's messages are still unread. Each row
 * looks up its room in LocalStorageHandler by the room's "rnum". It walks the cursor once to count
 * unread entries, then moves to the last entry for the preview text and time. Inflated rows are
 * reused through a ViewHolder kept as the view's tag, so only the texts are set again on reuse.
 */
package lordalin.apx.etonin.asmcs.listhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.outsidetool.LocalStorageHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 채팅방 리스트 ( 상대방 이름, 마지막 메세지와 시간, 상대방의 읽지 않은 메세지 수 )
 *
 */
@SuppressLint("SimpleDateFormat")
public class Helper_PersonalChatList extends BaseAdapter {

	private Context context;
	/**
	 * Owned by the caller. getCount and getView read it live, so the caller must call
	 * notifyDataSetChanged after changing it.
	 */
	private final ArrayList<HashMap<Object, Object>> dataList;
	String myIdx, myName;
	LocalStorageHandler localstoragehandler;
	/**
	 * Parses the stored message time. A value ending in 14:07:00 is shown as 02:07 after the day,
	 * with the locale's afternoon marker.
	 */
	SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Helper_PersonalChatList(Context context, String myIdx, String myName,
			ArrayList<HashMap<Object, Object>> dataList) {
		this.context = context;
		this.myIdx = myIdx;
		this.myName = myName;
		this.dataList = dataList;
		localstoragehandler = new LocalStorageHandler(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<Object, Object> item = dataList.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_personalchat, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.chat_name);
			holder.message = (TextView) convertView.findViewById(R.id.chat_message);
			holder.date = (TextView) convertView.findViewById(R.id.chat_date);
			holder.unread = (TextView) convertView.findViewById(R.id.chat_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 상대방 ( 내가 useridx 쪽이면 other 쪽 )
		if (item.get("useridx").toString().equals(myIdx)) {
			holder.name.setText(item.get("othername").toString());
		} else {
			holder.name.setText(item.get("username").toString());
		}

		// 마지막 메세지와 상대방의 읽지 않은 메세지 수
		Cursor cursor = localstoragehandler.get(item.get("rnum").toString());
		int unread = 0;
		while (cursor.moveToNext()) {
			// Counts an entry when column 2 differs from myIdx and column 5 is "0". Your own
			// messages never add to the count.
			if (!cursor.getString(2).equals(myIdx) && cursor.getString(5).equals("0")) {
				unread++;
			}
		}
		// After the counting loop the cursor is past the end, so it is moved back to the last
		// entry. An empty room clears both texts so a reused row shows nothing stale.
		if (cursor.moveToLast()) {
			holder.message.setText(messageText(cursor.getString(3)));
			try {
				holder.date.setText(new SimpleDateFormat("MM월dd일 a hh:mm").format(transFormat.parse(cursor.getString(4))));
			} catch (Exception e) {
				// A time that does not match transFormat is shown raw rather than leaving the row
				// blank.
				holder.date.setText(cursor.getString(4));
			}
		} else {
			holder.message.setText("");
			holder.date.setText("");
		}
		cursor.close();

		holder.unread.setText(String.valueOf(unread));
		// A count of 0 hides the badge entirely.
		holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Turns the markers for photos, calls, gifts, recordings and leaving the room into readable
	 * notices. Any other text is shown as it is.
	 */
	private String messageText(String msg) {
		if (msg.startsWith("photo://")) {
			return "사진이 도착했습니다.";
		} else if (msg.startsWith("video://")) {
			return "영상채팅요청이 도착했습니다.";
		} else if (msg.startsWith("voice://")) {
			return "음성채팅요청이 도착했습니다.";
		} else if (msg.startsWith("gift://")) {
			return "선물이 도착했습니다.";
		} else if (msg.startsWith("record://")) {
			return "음성메세지가 도착했습니다.";
		} else if (msg.equals("@#outchatroom@#")) {
			return "상대방이 대화방을 나갔습니다.";
		}
		return msg;
	}

	private static class ViewHolder {
		public TextView name, message, date, unread;
	}
}
