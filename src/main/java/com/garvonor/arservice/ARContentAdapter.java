/*
 * Binds AR scene rows and runs the download flow that installs a scene's content. Each row
 * compares the installed record from ARCommon, which has the highest version kept in arlists, with
 * the scene's version to decide between Open and Download. A tap on Open either calls
 * startARService or asks for confirmation. It then requests the item's details, downloads its zip
 * into a temp file and unpacks it under arcontent/<tag>. A second model archive is fetched when
 * file_a is set. Only when every archive is unpacked is the record added and the list refreshed.
 * Both download stages share one progress dialog field.
 */
package com.garvonor.arservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvonor.arservice.config.ARConstants;
import com.garvonor.arservice.model.Data_ar_data;
import com.garvonor.arservice.model.Data_ar_list;
import com.garvonor.arservice.model.Data_ar_scene;
import com.garvonor.arservice.tool.ARCommon;
import com.garvonor.arservice.tool.HttpHandler;
import com.garvonor.arservice.tool.RequestParam;
import com.garvonor.arservice.view.transformations.PositionedCropTransformation;
import com.garvonor.arservice.view.transformations.gpu.BrightnessFilterTransformation;
import com.landevia.arscanner.R;
import com.landevia.arscanner.helper.Common;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ARContentAdapter extends RecyclerView.Adapter<ARContentAdapter.ItemViewHolder>{
    //DataList
    private ArrayList<Data_ar_scene> dataList = new ArrayList<>();

    /**
     * Installed scene records from ARCommon.loadARLists, refreshed by loadData and reloadData so
     * that version checks see new installs.
     */
    private ArrayList<Data_ar_list> arlists = new ArrayList<>();
    private ARContentActivity activity;
    /**
     * Shared by both download stages: each stage makes a new dialog and stores it here, and that
     * stage's progress, success and failure callbacks use whichever dialog the field holds at that
     * time.
     */
    private ProgressDialog pDialog;
    private Context context;


    public ARContentAdapter(ARContentActivity act) {
        context = act;
        activity = act;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change what is displayed.
     */
    public ArrayList<Data_ar_scene> getData(){
        return dataList;
    }


    /**
     * Copies the given scenes into the adapter's list, so later changes to the argument do not
     * reach it; null leaves the list empty.
     */
    public void loadData(ArrayList<Data_ar_scene> data){
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        //status
        arlists = ARCommon.loadARLists(context);
        notifyDataSetChanged();
    }

    /**
     * Keeps the scenes but reloads installed records, so a row that was just installed switches
     * from Download to Open.
     */
    public void reloadData(){
        //status
        arlists = ARCommon.loadARLists(context);
        notifyDataSetChanged();
    }


    @Override
    public ARContentAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.imc_row_arcontent, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        //update layout here
        holder.itemView.setTag(dataList.get(position));


        // Image strings of 10 characters or fewer count as no image; Glide.clear stops a recycled
        // row from keeping the previous scene's cover.
        if (dataList.get(position).image != null && dataList.get(position).image.length() > 10) {
            Glide.with(context)
                    .load(dataList.get(position).image)
                    .bitmapTransform(new PositionedCropTransformation(context, 1, 0), new BrightnessFilterTransformation(context, -0.1f))
                    .into(holder.imgCover);
        } else {
            Glide.clear(holder.imgCover);
        }


        holder.txtTitle.setText(dataList.get(position).name);
        // Size is given in bytes and shown in megabytes, for example 5242880 bytes becomes 5.0.
        holder.txtSize.setText(String.format(context.getString(R.string.ar_size), getSizeInMegaBytes(dataList.get(position).size) ));

        Data_ar_list arlist = ARCommon.findARList(context, arlists, dataList.get(position).tag);
        // Example: an installed version of 3 with a scene version of 2 shows Open and hides the
        // size; an installed version of 2 with a scene version of 3 shows Download.
        if (arlist!=null  && arlist.ver >= dataList.get(position).ver){
            //Already exist
            holder.txtSize.setVisibility(View.INVISIBLE);
            holder.btnOpen.setText(R.string.ar_open);
        }else{
            holder.txtSize.setVisibility(View.VISIBLE);
            holder.btnOpen.setText(R.string.ar_download_package);
        }

        holder.btnView.setTag(dataList.get(position));
        // Opens the scene's url in ARWebviewActivity without any download.
        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data_ar_scene scene = (Data_ar_scene) v.getTag();
                Intent webIntent = new Intent(context, ARWebviewActivity.class);
                webIntent.putExtra("url",  scene.url);
                context.startActivity(webIntent);
            }
        });

        //Build button
        holder.btnOpen.setTag(dataList.get(position));
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //scenes
                Data_ar_scene scene = (Data_ar_scene) v.getTag();
                OpenScene(scene);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList !=null ? dataList.size():0;
    }


    //region ITEM_MENU

    public void OpenScene(final Data_ar_scene scene){
        // Repeats the check from onBindViewHolder against the current arlists, so a row bound
        // before an install still opens directly once reloadData has run.
        Data_ar_list arlist = ARCommon.findARList(context, arlists, scene.tag);
        if (arlist!=null  && arlist.ver >= scene.ver ){
            //Already exist
            startARService(arlist);

        }else {
            AlertDialog.Builder builder;
            // The Material alert theme is only passed on Lollipop and later; older versions use
            // the default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle(context.getString(R.string.ar_open))
                    .setMessage(context.getString(R.string.ar_confirm_download_ardata))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //Download scene
                            downloadARList(scene.tag);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    public void downloadARList(final String tag){
        //Trick of trigger reload targets
        Common.bNeedReloadTargets = true;

        AsyncHttpClient client = new AsyncHttpClient();
        // Asks the server for the item's details, including the archive URLs, for the given tag.
        client.post(context, ARConstants.api_getitem, RequestParam.params_getitem(tag), new HttpHandler(context) {
            @Override
            public void handleResponse(String res) {
                Gson gson = new Gson();
                final Data_ar_data jsonOBJ = gson.fromJson(res, new TypeToken<Data_ar_data>() {
                }.getType());

                // When prepareHandler returns true, no download starts.
                if (prepareHandler(jsonOBJ.code, jsonOBJ.data.msg)) {
                    return;
                }

                //Download from server
                final Handler handler = new Handler();
                // downloadFiles runs 100 ms later through a Handler, not inside the response
                // callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadFiles(jsonOBJ.data.arlist);
                   }
                }, 100);
            }
        });
    }

    public void downloadFiles(final Data_ar_list arlist) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.ar_loading_data));
        // The dialog cannot be dismissed by the user; it is closed on success, on failure and in
        // the catch block.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pDialog.cancel();
            }
        });
        pDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(arlist.file, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                //save this
                File file = new File(context.getFilesDir().getAbsolutePath() + "/tmp.zip");
                if (file.exists()) {
                    file.delete();
                }
                response.renameTo(file);

                //start extracting
                try {
                    // The tag is checked before deleteARList and makeDirectory, so a tag that
                    // resolves outside arcontent throws before anything is deleted or created.
                    checkContentTag(arlist.tag);
                    ARCommon.deleteARList(context, arlist.tag);
                    ARCommon.makeDirectory(context, arlist.tag);
                    // Old content for the tag is removed and the folder is recreated first, so the
                    // unpacked files replace the previous version and are not mixed with it.
                    ARCommon.unzip(file.getAbsolutePath(), context.getFilesDir().getAbsolutePath() + "/arcontent/"+ arlist.tag);
                    file.delete();

                    pDialog.dismiss();

                    // A file_a of fewer than 10 characters counts as no model archive. Otherwise
                    // the record is not added until downloadModelFiles has unpacked the second
                    // archive too.
                    if (arlist.file_a.length() < 10){
                        ARCommon.addARList(context, arlist);
                        reloadData();
                        startARService(arlist);
                    }else{
                        downloadModelFiles(arlist);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    pDialog.dismiss();
                }


            }

            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title =  context.getString(R.string.ar_loading_data);
                        // A percentage is added only for sizes above 0 and below 500,000,000.
                        // Example: 2,500,000 of 10,000,000 bytes gives 25.0, which is formatted as
                        // "25%".
                        if (totalSize > 0 && totalSize < 500000000){
                            title += String.format("%2.0f%%", totalSize > 0 ? (bytesWritten * 1.0 / totalSize) * 100 : 0);
                        }
                        pDialog.setMessage(title);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download only closes the dialog: no temp file is written and nothing is
                // recorded.
                pDialog.dismiss();
            }
        });
    }


    /**
     * Second stage: unpacks the model archive into the same tag folder without clearing it, so its
     * files are added next to the first archive's content.
     */
    private void downloadModelFiles(final Data_ar_list data) {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.ar_loading_model));
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pDialog.cancel();
            }
        });
        pDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(data.file_a, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                //save this
                File file = new File(context.getFilesDir().getAbsolutePath() + "/tmp2.zip");
                if (file.exists()) {
                    file.delete();
                }
                response.renameTo(file);

                //start extracting
                try {
                    checkContentTag(data.tag);
                    ARCommon.unzip(file.getAbsolutePath(), context.getFilesDir().getAbsolutePath() + "/arcontent/"+ data.tag);
                    file.delete();
                    pDialog.dismiss();
                    // The record is added only at this point, after both archives are unpacked,
                    // which marks the scene as installed at its new version.
                    ARCommon.addARList(context, data);
                    reloadData();
                    startARService(data);
                }catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    pDialog.dismiss();
                }


            }

            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title =  context.getString(R.string.ar_loading_model);
                        if (totalSize > 0 && totalSize < 500000000){
                            title += String.format("%2.0f%%", totalSize > 0 ? (bytesWritten * 1.0 / totalSize) * 100 : 0);
                        }
                        pDialog.setMessage(title);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Ignores the record and closes the list activity through onBackPressed.
     */
    public void startARService(final Data_ar_list arlist){
        activity.onBackPressed();
    }

    //the content folder of a tag must lie inside the arcontent folder
    private void checkContentTag(String tag) throws IOException {
        // Canonical paths resolve ".." parts and symbolic links. For example, the tag "../x"
        // resolves to a folder beside arcontent, which does not start with the arcontent path plus
        // a separator, so the method throws.
        File base = new File(context.getFilesDir().getAbsolutePath() + "/arcontent").getCanonicalFile();
        File dir = new File(context.getFilesDir().getAbsolutePath() + "/arcontent/" + tag).getCanonicalFile();
        if (!dir.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid content tag: " + tag);
        }
    }

    //endregion

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView txtTitle;
        private TextView txtSize;
        private ImageView imgCover;
        private ImageView imgLogo;
        private Button btnOpen;
        private Button btnView;

        /**
         * The whole row is clickable; the scene comes from the tag that onBindViewHolder sets on
         * itemView.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSize = itemView.findViewById(R.id.txtSize);
            imgCover = itemView.findViewById(R.id.imgCover);
            imgLogo = itemView.findViewById(R.id.imgLogo);
            btnOpen = itemView.findViewById(R.id.btnOpen);
            btnView = itemView.findViewById(R.id.btnView);
        }

        @Override
        public void onClick(View v) {
            // A row click behaves the same as the Open button.
            Data_ar_scene scene = (Data_ar_scene) v.getTag();
            OpenScene(scene);
        }
    }

    //to MegaBytes
    private float getSizeInMegaBytes(int nBytes) {
        // 1048576 is 1024 × 1024, so for example 3145728 bytes gives 3.0.
        return nBytes / 1048576.0f;
    }


}
