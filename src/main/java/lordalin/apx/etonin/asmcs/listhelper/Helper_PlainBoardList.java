/*
 * Fills each list row from one post map: the poster's name, text, age and sex, how long ago the
 * post was written, a chat button, and a voice button when an audio link is present. getView
 * reuses recycled rows through a ViewHolder that createViewHolder builds once, then resets every
 * view for the new row. The chat button's action depends on two comparisons: the row's buseridx
 * against the index given to the constructor, and the row's values against the default
 * SharedPreferences.
 */
package lordalin.apx.etonin.asmcs.listhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.independence.Mt_ChatScreen;
import lordalin.apx.etonin.asmcs.independence.Mt_Signup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Helper_PlainBoardList extends BaseAdapter {
	private Context context;
	/**
	 * Each row map must hold busername, bcontent, age, sex, dt, buseridx and bfile2, because a
	 * missing key makes toString throw NullPointerException in getView.
	 */
	private final ArrayList<HashMap<Object, Object>> al;
	String useridx;
	SharedPreferences sharedPref ;
	private int tabcolor;
	
	Bitmap iconBm=null;
	/**
	 * ListView Adapter Class
	 * @param context Application Context
	 * @param al Data
	 */
	public Helper_PlainBoardList(Context context,ArrayList<HashMap<Object, Object>> al,String useridx) {
		this.context = context;
		this.al = al;
		this.useridx = useridx;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		tabcolor = context.getResources().getColor(R.color.tabcolor);

	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final HashMap<Object, Object> hm = al.get(position);
		// A view is inflated and its children looked up only when the list offers no recycled
		// view. Otherwise the holder stored as its tag is reused, so every field below must be set
		// again for the new row.
		if(convertView == null){
			convertView = vi.inflate(R.layout.listitem_plainboard, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		holder.chat_btn.setBackgroundColor(tabcolor);
		holder.item_talk_linear.setBackgroundDrawable(makebackground());

		holder.text.setText(hm.get("busername").toString());
		holder.textarticle.setText(hm.get("bcontent").toString());
		
		// getYear counts from 1900. The age field is read as a birth year, and the age shown is
		// the current year minus it plus one, so a birth year equal to this year shows 1. Text
		// that is not a number throws NumberFormatException.
		int cyear = new Date().getYear()+1900;
		int myear = Integer.parseInt(hm.get("age").toString());
		int intAge=cyear-myear+1;
		
		holder.textAge.setText(intAge+"세 ");
		// Values other than M and F leave this label as the recycled view last had it.
		if(hm.get("sex").toString().equals("M")){
			holder.textsex.setTextColor(Color.parseColor("#4b8bcf"));
			holder.textsex.setText("남자 ");
		}else if(hm.get("sex").toString().equals("F")){
			holder.textsex.setTextColor(Color.parseColor("#ef4974"));
			holder.textsex.setText("여자 ");
		}
		
		// dt carries an 오전 or 오후 marker before a 12-hour time. The marker is dropped and a 12 hour
		// is rewritten as 00 so the HH pattern can parse it, and nightf adds 12 hours afterwards.
		// So 오후 12:10:00 becomes 00:10 plus 12, giving 12:10, and 오전 12:10:00 becomes 00:10.
		boolean nightf=false;
		String bdt = hm.get("dt").toString();
		if(bdt.contains("오전")){
			nightf = false;
			bdt = bdt.replace("오전 ", "");
			bdt = bdt.replace(" 12:", " 00:");
		}else if(bdt.contains("오후")){
			nightf = true;
			bdt = bdt.replace("오후 ", "");
			bdt = bdt.replace(" 12:", " 00:");
		}
		String timeString="";
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date to = transFormat.parse(bdt);
			
			if(nightf)
				to.setHours(to.getHours()+12);
			
			long wtime = to.getTime();
			
			// The elapsed seconds are split by successive remainders into 365-day years, days,
			// hours, minutes and seconds; 90061 gives 0, 1, 1, 1, 1.
			long gabtime = (System.currentTimeMillis() - wtime)/1000;//초단위
			int gyear = (int) (gabtime / (60*60*24*365));
			int gdate = (int) ((gabtime % (60*60*24*365)) / (60*60*24));
			int ghour = (int) (((gabtime % (60*60*24*365)) % (60*60*24)) / (60*60));
			int gmin = (int) ((((gabtime % (60*60*24*365)) % (60*60*24)) % (60*60)) / 60);
			int gsec = (int) ((((gabtime % (60*60*24*365)) % (60*60*24)) % (60*60)) % 60);
			// Only the largest unit is shown. A year or more, or more than 30 days, shows the date
			// part of dt; otherwise 90061 seconds shows 1일전. A time in the future makes every part
			// zero or negative, so it falls through to the seconds branch.
			if(gyear>0){
				timeString = bdt.split(" ")[0];
			}else if(gdate>0){
				if(gdate>30){
					timeString = bdt.split(" ")[0];
				}else {
					timeString = gdate+"일전";
				}
			}else if(ghour>0){
				timeString = ghour+"시간전";
			}else if(gmin>0){
				timeString = gmin+"분전";
			}else {
				timeString = gsec+"초전";
			}
			
			holder.texttime.setText(timeString);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		// Setting a null listener on the user's own posts also removes any chat listener left from
		// when this view showed another row.
		if(hm.get("buseridx").toString().equals(useridx)){
			////본인글이므로 삭제
			holder.chat_btn.setText("삭제");
			holder.chat_btn.setOnClickListener(null);
		}else{
			holder.chat_btn.setText(context.getResources().getString(R.string.chat));
			holder.chat_btn.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					// With no stored mainid, the signup screen opens. If the stored sex equals the
					// poster's, a toast says chat works only between opposite sexes. Otherwise the
					// chat screen opens.
					if(sharedPref.getString("mainid", "").equals("")){
						Intent intents = new Intent(context,Mt_Signup.class);
			        	context.startActivity(intents);
					}else if(sharedPref.getString("sex", "").equals(hm.get("sex").toString())){
						Toast.makeText(context, "이성끼리 대화가 가능합니다.", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context, Mt_ChatScreen.class);
						intent.putExtra("userid", hm.get("buseridx").toString());
						// Both groups put the poster first and the current user second, so poster
						// 7 and own idx 3 give 7,3.
						intent.putExtra("idgroup", hm.get("buseridx").toString()+","+sharedPref.getString("idx", ""));
						intent.putExtra("namegroup", hm.get("busername").toString()+","+sharedPref.getString("username", ""));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}
			});
		}
		
		
		// An empty bfile2 hides the voice button; otherwise only the text before the first & is
		// used as the audio URI.
		if(!hm.get("bfile2").toString().equals("")){
			holder.voiceBtn.setVisibility(View.VISIBLE);			
			holder.voiceBtn.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(hm.get("bfile2").toString().split("&")[0]), "audio/*" );
					context.startActivity(intent);
				}
			});
		}else{
			holder.voiceBtn.setVisibility(View.GONE);
		}
				 
		return convertView;
	}

	private static class ViewHolder {
        public TextView text;
        public TextView textAge;
        public TextView textarticle;
        public TextView texttime;
        public TextView textsex;
        public ImageView voiceBtn;
        public Button chat_btn;

        public LinearLayout item_talk_linear;
    }
	
	private ViewHolder createViewHolder(View v){
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) v.findViewById(R.id.text);
		holder.textAge = (TextView) v.findViewById(R.id.textAge);
		holder.textarticle = (TextView) v.findViewById(R.id.textarticle);
		holder.texttime = (TextView) v.findViewById(R.id.texttime);
		holder.textsex = (TextView) v.findViewById(R.id.textsex);

		holder.chat_btn = (Button) v.findViewById(R.id.chat_btn);
		holder.voiceBtn = (ImageView) v.findViewById(R.id.voiceBtn);

		holder.item_talk_linear = (LinearLayout) v.findViewById(R.id.item_talk_linear);
		return holder;
	}

	/**
	 * Returns a new drawable on every call, a white fill with a one-pixel border in the tab color,
	 * so rows never share one instance.
	 */
	public Drawable makebackground() {

		GradientDrawable shapenormal = new GradientDrawable();
		shapenormal.setStroke(1, context.getResources().getColor(R.color.tabcolor));
		shapenormal.setColor(Color.parseColor("#FFFFFF"));
		
		return shapenormal;
	}

}
