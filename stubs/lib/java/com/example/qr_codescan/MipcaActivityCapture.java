// A plain stand-in for the camera QR scanner activity (com.example.qr_codescan; no registry serves it),
// written from this app's callers. These machines have no camera, so this screen takes the text the
// camera would read, typed in, and returns it as the extra "result" with RESULT_OK.
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanvavio.locker.R;

public class MipcaActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        final EditText etResult = (EditText) findViewById(R.id.et_scan_result);
        findViewById(R.id.btn_scan_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", etResult.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
