// Stand-in for the barcode scanner screen (a camera device and its decoder): instead of a camera
// preview it takes the code the user types (or a test sets) and returns it like a scan, in extra
// "result" with RESULT_OK; back returns RESULT_CANCELED.
package com.tallevel.f;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MipcaActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫描条码");
        final EditText code = new EditText(this);
        code.setHint("条码");
        code.setSingleLine(true);
        Button scan = new Button(this);
        scan.setText("确定");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString()));
                finish();
            }
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(code);
        content.addView(scan);
        setContentView(content);
    }
}
