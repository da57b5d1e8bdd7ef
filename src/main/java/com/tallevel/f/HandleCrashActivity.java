package com.tallevel.f;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallevel.dgfw.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shown after a crash (started by CrashHandler): tells the user and shows the crash log named by
 * the extra "filename", if one was written. CrashReportService sends the log at the next start.
 */
public class HandleCrashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.crash_title);
		StringBuilder text = new StringBuilder(getString(R.string.crash_message));
		String filename = getIntent().getStringExtra("filename");
		if (filename != null) {
			try {
				InputStream in = new FileInputStream(new File(filename));
				byte[] buf = new byte[(int) new File(filename).length()];
				int n = 0;
				while (n < buf.length) {
					int r = in.read(buf, n, buf.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				in.close();
				text.append("\n\n").append(new String(buf, 0, n));
			} catch (IOException e) {
				text.append("\n\n").append(e.toString());
			}
		}
		TextView view = new TextView(this);
		view.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
