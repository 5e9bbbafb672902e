/*
 * Lets the user pick chat search filters from five spinners and hands the choice back to the
 * calling screen as an activity result. onCreate reads the current filter values from the
 * launching Intent, fills the interest spinner from the parser, wires the two buttons, then
 * preselects each spinner from those values. Confirming returns result code 1001 with five string
 * extras, and cancelling returns 9999 with no data. Values written on confirm use the same
 * encoding that onCreate reads back from the "_cur" extras.
 */
package lordalin.apx.etonin.asmcs.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import lordalin.apx.etonin.asmcs.R;
import lordalin.apx.etonin.asmcs.http.HttpRequestCustom;
import lordalin.apx.etonin.asmcs.outsidetool.CustomXmlParser;

import java.util.ArrayList;

public class Window_SearchInChat extends Activity {
	Spinner spinner_age;
	Spinner spinner_location;
	Spinner spinner_interest;
	Spinner spinner_order;
	Spinner spinner_photo;
	CustomXmlParser xml = new CustomXmlParser();
	HttpRequestCustom httpRequest = new HttpRequestCustom();
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.window_searchinchat);
		
		spinner_age = (Spinner) findViewById(R.id.spinner_age);
		spinner_location = (Spinner) findViewById(R.id.spinner_location);
		spinner_interest = (Spinner) findViewById(R.id.spinner_interest);
		spinner_order = (Spinner) findViewById(R.id.spinner_order);
		spinner_photo = (Spinner) findViewById(R.id.spinner_photo);
		
		Intent intent = getIntent();
		// "ment" is handed to the parser to get the interest names. Each "_cur" extra is optional,
		// and a null one leaves that spinner at its default.
		String ment = intent.getStringExtra("ment");
		String mage_cur = intent.getStringExtra("mage_cur");
		String mlocation_cur = intent.getStringExtra("mlocation_cur");
		String morder_cur = intent.getStringExtra("morder_cur");
		String minterest_cur = intent.getStringExtra("minterest_cur");
		String mphoto_cur = intent.getStringExtra("mphoto_cur");
		
		ArrayList<String> interest_list;
		interest_list = new ArrayList<String>();
		// Index 0 holds this fixed entry, so parser entries start at position 1.
		interest_list.add("관심사");
		interest_list.addAll(xml.getInterestMent(ment));
		ArrayAdapter<String> mListAdapteres = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, interest_list);
		spinner_interest.setAdapter(mListAdapteres);
		
		Button search_ok = (Button) findViewById(R.id.search_ok);
		Button search_no = (Button) findViewById(R.id.search_no);

		search_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Age is sent as the selected position times ten, so position 3 becomes "30".
				// Interest is sent as a position, and the other three as the selected text.
				intent.putExtra("mAge", spinner_age.getSelectedItemPosition()*10+"");
				intent.putExtra("mLocation", spinner_location.getSelectedItem().toString());
				intent.putExtra("mOrder", spinner_order.getSelectedItem().toString());
				intent.putExtra("mInterest", spinner_interest.getSelectedItemPosition()+"");
				intent.putExtra("mPhoto", spinner_photo.getSelectedItem().toString());
				
				// The caller tells a confirmed search from a cancel by this code: 1001 here and
				// 9999 below.
				setResult(1001, intent);
				finish();
			}
		});
		
		search_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(9999);
				finish();
			}
		});
		
		// Reverses the age encoding with integer division, so "30" and "35" both select position
		// 3.
		if (mage_cur!=null) {
			spinner_age.setSelection(Integer.parseInt(mage_cur)/10);
		}
		
		if (mlocation_cur!=null) {
			// ArrayAdapter.getPosition matches items by equals, so the saved text must equal an
			// entry exactly; otherwise it returns -1.
			@SuppressWarnings("unchecked")
			ArrayAdapter<CharSequence> adap = (ArrayAdapter<CharSequence>) spinner_location.getAdapter();
			int spinnerPosition = adap.getPosition(mlocation_cur);
			spinner_location.setSelection(spinnerPosition);
		}
		
		if (morder_cur!=null) {
			@SuppressWarnings("unchecked")
			ArrayAdapter<CharSequence> adap = (ArrayAdapter<CharSequence>) spinner_order.getAdapter();
			int spinnerPosition = adap.getPosition(morder_cur);
			spinner_order.setSelection(spinnerPosition);
		}
		
		if (minterest_cur!=null) {
			// The stored value is a position and is restored directly, so it only picks the same
			// interest if the parser returns the same list.
			int interest_num = Integer.parseInt(minterest_cur);
			spinner_interest.setSelection(interest_num);
		}
		
		if (mphoto_cur!=null) {
			@SuppressWarnings("unchecked")
			ArrayAdapter<CharSequence> adap = (ArrayAdapter<CharSequence>) spinner_photo.getAdapter();
			int spinnerPosition = adap.getPosition(mphoto_cur);
			spinner_photo.setSelection(spinnerPosition);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the base class; no result from a launched activity is handled.
        super.onActivityResult(requestCode, resultCode, data);
        
    }
	/**
	 * Key presses get the default handling, and none is intercepted.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
