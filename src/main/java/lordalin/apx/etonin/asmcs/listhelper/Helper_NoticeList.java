/*
 * Adapts a list of notice maps to an expandable list: each map is one group row showing its title
 * and date, and expanding it shows one child row with its article text. Rows are inflated from the
 * platform's two-line and one-line layouts and reused when passed back as convertView. Each map
 * needs title, date and article keys with non-null values, since toString is called on each.
 */
package lordalin.apx.etonin.asmcs.listhelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 공지사항 리스트 ( 제목, 날짜 -> 펼치면 본문 )
 *
 */
public class Helper_NoticeList extends BaseExpandableListAdapter {

	private Context context;
	private final ArrayList<HashMap<Object, Object>> dataList;

	public Helper_NoticeList(Context context, ArrayList<HashMap<Object, Object>> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getGroupCount() {
		return dataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every notice has exactly one child, its article body.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored; with one child per group it is always 0.
		return dataList.get(groupPosition).get("article");
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and change if dataList is reordered, which is why hasStableIds reports
		// false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The two-line layout supplies text1 for the title and text2 for the date.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		HashMap<Object, Object> item = dataList.get(groupPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.get("title").toString());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.get("date").toString());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).toString());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected; the article is only shown.
		return false;
	}
}
