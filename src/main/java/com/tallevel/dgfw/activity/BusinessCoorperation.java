/*
 * Shows a static contact page: the back button finishes the activity, and the phone and address
 * views get HTML-styled text rendered through Html.fromHtml. The phone shows a grey label with a
 * blue number, and the address is grey and split over two lines by <br>.
 */
package com.tallevel.dgfw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevel.dgfw.R;

public class BusinessCoorperation extends Activity {
	private LinearLayout back_btn;
	private TextView phone, address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_coorperation);
		back_btn=(LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phone=(TextView) findViewById(R.id.phone);
		address=(TextView) findViewById(R.id.address);
		String htmlLinkText = "<font color='#333'>电话: </font>";
		htmlLinkText += "<font color='#0484ff'>0000-12345678</font>";
		phone.setText(Html.fromHtml(htmlLinkText));
		String htmlLinkText2 = "<font color='#333'>示例省示例市示例区示例路</font><br>";
		htmlLinkText2 += "<font color='#333'>1号示例大厦1号</font>";
		address.setText(Html.fromHtml(htmlLinkText2));
	}
}
