/*
 * Shows a list of AR scenes and keeps it current. onCreate makes sure the arcontent folder exists
 * under the app's files directory, sets up the action bar and the RecyclerView, and then fills the
 * adapter twice. The first fill uses the stored scene list from ARCommon.loadScenes. The second
 * fill comes from a server request, which runs at most once an hour because every instance shares
 * the ARCommon.lastUpdate timestamp. A successful response replaces the adapter's data, is stored
 * with ARCommon.saveScenes, sets whether the no-content message shows, and is followed by
 * ARCommon.clearCaches.
 */
package com.garvonor.arservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvonor.arservice.config.ARConstants;
import com.garvonor.arservice.model.Data_ar_scene;
import com.garvonor.arservice.model.Data_ar_scenes;
import com.garvonor.arservice.tool.ARCommon;
import com.garvonor.arservice.tool.HttpHandler;
import com.garvonor.arservice.tool.RequestParam;
import com.landevia.arscanner.R;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ARContentActivity extends AppCompatActivity {
    private AppCompatActivity activity;
    private Context context;

    private RecyclerView listView;

    private ARContentAdapter adapter;
    private TextView txtNoContent;

    //store the data
    private ArrayList<Data_ar_scene> rowListItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        try {
            File ardataDir = new File(context.getFilesDir().getAbsolutePath() + "/arcontent");
            if (!ardataDir.exists()){
                if (!ardataDir.mkdirs()){
                    finish();
                    return;
                }
            }

        }catch (Exception ex){
            finish();
            ex.printStackTrace();
        }

        setContentView(R.layout.imc_activity_arcontent);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.ar_title));
            actionBar.setElevation(2);
        }

        Intent intent = getIntent();
        // The optional "title" extra replaces the default title, but only when an action bar
        // exists to show it.
        if (intent.hasExtra("title") && actionBar != null){
            Bundle args = intent.getExtras();
            String title = args.getString("title");
            actionBar.setTitle(title);
        }

        rowListItem = new ArrayList<>();
        adapter = new ARContentAdapter(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView = findViewById(R.id.recyclerView);
        listView.setLayoutManager(layoutManager);
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);

        txtNoContent = findViewById(R.id.txtNoContent);
        // The empty message starts hidden and is only changed by the server response, so a stored
        // list that is empty still shows no message.
        txtNoContent.setVisibility(View.GONE);

        // Local data is loaded first so the list fills at once, and the slower server reply then
        // overwrites it through the same adapter.
        loadFromLocal();
        loadFromServer();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        // Returns true for every item, so each menu event is treated as handled here.
        return true;
    }

    private void loadFromLocal(){
        rowListItem = ARCommon.loadScenes(this);
        if (rowListItem !=null)
            adapter.loadData(rowListItem);
    }

    private void loadFromServer(){
        //check updates only once per hour
        Calendar today=Calendar.getInstance();
        long ts = today.getTimeInMillis();
        // Example: if the last check was 30 minutes ago, the difference is 1,800,000 ms, which is
        // less than 3,600,000 ms, so no request is made.
        if (ts - ARCommon.lastUpdate < 1000 * 60 * 60) {
            //do nothing, 1 hour not expired
            return;
        }

        // The timestamp is set before the request is sent, so a request that fails also blocks
        // another try for an hour, including from new instances of this activity.
        ARCommon.lastUpdate = ts;
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, ARConstants.api_getlist, RequestParam.params_getlist(), new HttpHandler(ARContentActivity.this){
            @Override
            public void init() {
                setQuiteLoading(ARConstants.THREAD_SHOW_MESSAGE);
            }

            @Override
            public void handleResponse(String res) {
                Gson gson = new Gson();
                Data_ar_scenes jsonOBJ = gson.fromJson(res, new TypeToken<Data_ar_scenes>() {}.getType());

                // When prepareHandler returns true for the response code and message, the response
                // is not used and the stored data is left as it is.
                if(prepareHandler(jsonOBJ.code, jsonOBJ.data.msg)){
                    return;
                }

                adapter.loadData(jsonOBJ.data.list);
                //save to local
                ARCommon.saveScenes(context, res);

                // A null list and an empty list both count as no content.
                if (jsonOBJ.data.list ==null || jsonOBJ.data.list.size() == 0 ) {
                    txtNoContent.setVisibility(View.VISIBLE);
                }else{
                    txtNoContent.setVisibility(View.GONE);
                }

                //clear caches
                ARCommon.clearCaches(context);
            }
        });
    }

}
