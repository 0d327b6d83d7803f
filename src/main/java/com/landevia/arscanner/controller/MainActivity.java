/*
 * Start screen. It passes the AR share keys to ARCommon, puts the scanner in its scanning state
 * and opens the content list from a button. onResume reads and clears the static
 * Common.bNeedReloadTargets flag and shows how many targets ARCommon.loadTargets returns.
 */
package com.landevia.arscanner.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvonor.arservice.ARContentActivity;
import com.garvonor.arservice.model.Data_ar_target;
import com.garvonor.arservice.tool.ARCommon;
import com.landevia.arscanner.R;
import com.landevia.arscanner.helper.Common;
import com.landevia.arscanner.helper.view.ScanView;

import java.util.ArrayList;

/**
 * The scanning screen: shows the scan animation and opens the AR content list. A downloaded scene
 * comes back here, and its targets are reloaded on resume.
 */
public class MainActivity extends AppCompatActivity {
    private ScanView scanView;
    private TextView txtTargets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every create, so the keys from the string resources are set before the
        // button can open the list.
        ARCommon.initARShare(getString(R.string.arshare_app_id), getString(R.string.arshare_app_key), getString(R.string.arshare_ar_key));

        setContentView(R.layout.activity_main);
        scanView = findViewById(R.id.scanView);
        scanView.setState(ScanView.STATE_SCANING);
        txtTargets = findViewById(R.id.txtTargets);

        Button btnARContent = findViewById(R.id.btnARContent);
        btnARContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ARContentActivity.class);
                // The list screen shows this extra as its action bar title.
                intent.putExtra("title", getString(R.string.ar_title));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Common.bNeedReloadTargets) {
            // The flag is cleared before loading, so each setting of it causes one reload and
            // later resumes leave the text as it is.
            Common.bNeedReloadTargets = false;
            ArrayList<Data_ar_target> targets = ARCommon.loadTargets(this);
            // The count fills the format string: two targets give "2 targets loaded".
            txtTargets.setText(getString(R.string.targets_loaded, targets.size()));
        }
    }
}
