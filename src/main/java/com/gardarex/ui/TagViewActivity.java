/*
 * Shows the videos for one hashtag, passed as the "tagname" extra, in a vertical list that loads
 * more pages as the user scrolls to its end, and lets each item be downloaded or shared.
 * getTagList asks the server for the page after the videoId cursor, appends the items to arrayList
 * and hands the whole list to the adapter. The loading flag keeps the scroll listener from
 * starting a second request while one is running. The download and share callbacks set isShare,
 * the address and the file name, then start a DownloadFile task, either at once or from
 * onRequestPermissionsResult. The task reads isShare to pick the folder, the dialog text and the
 * final action.
 */
package com.gardarex.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gardarex.R;
import com.gardarex.adapter.HomeVideoAdapter;
import com.gardarex.interfaces.OnDetailVideoClickListener;
import com.gardarex.model.GetHomeVideoModel;
import com.gardarex.utils.ApiClient;
import com.gardarex.utils.ApiService;
import com.gardarex.utils.BaseActivity;
import com.gardarex.utils.ProgressHUD;
import com.gardarex.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagViewActivity extends BaseActivity implements OnDetailVideoClickListener {

    private static final String TAG = TagViewActivity.class.getName();

    @BindView(R.id.rl_toolbar)
    RelativeLayout rlToolbar;
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_header)
    TextView tvHeader;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.view)
    View view;

    /**
     * Starts true so scrolling cannot ask for more before the first page arrives; it goes back to
     * false once a page request ends, whatever its outcome.
     */
    private boolean loading = true;
    /**
     * Paging cursor: 0 for the first page, then the numeric id of the last item loaded, sent with
     * each following request.
     */
    private int videoId = 0;
    private String tagName;

    /**
     * The running DownloadFile reads this at each step, so it decides the folder, the dialog text
     * and whether the result is shared or only announced.
     */
    private boolean isShare;
    /**
     * Request code that onRequestPermissionsResult matches before starting a download.
     */
    public static final int REQUEST_WRITE = 8882;
    /**
     * Kept so the dialog's cancel callback can cancel the running task.
     */
    private AsyncTask downloadUtils;
    /**
     * Kept in fields so that, after permission is granted, the task can start again with the
     * address and name of the last click.
     */
    private String downloadUrl, downloadFilename, downloadFilepath;
    HomeVideoAdapter homeVideoAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds every page loaded so far; each refresh gives the adapter the full list, not only the
     * new page.
     */
    ArrayList<GetHomeVideoModel.Data> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_tag_view);
        ButterKnife.bind(this);

        // Without the extra, tagName stays null, init skips the first request, and the header
        // keeps the text from the layout.
        if (getIntent().hasExtra("tagname")) {
            tagName = getIntent().getStringExtra("tagname");
            tvHeader.setText("#" + tagName);
        }

        init();
    }

    public void init() {

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        homeVideoAdapter = new HomeVideoAdapter(this, this);
        recyclerview.setAdapter(homeVideoAdapter);

        // The first page is fetched only for a non-empty tag and only with a network connection;
        // otherwise a dialog shows. Because loading stays true, the scroll listener then never
        // requests a page either.
        if (tagName != null && !tagName.equals("")) {
            if (getCurrentNetwork(this))
                getTagList(tagName, videoId);
            else
                showInternetDialog(this,getResources().getString(R.string.plz_chk_internet));
        }

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can fetch more.
                if (dy > 0) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading != true) {

                        // The end is reached when the first visible position plus the visible
                        // count covers all items; e.g. first visible 15, 5 visible and 20 items
                        // gives 20 >= 20, so the next page loads.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                // findFirstVisibleItemPosition returns -1 (NO_POSITION) when no
                                // item is shown, so that case starts no request.
                                if (pastVisibleItems >= 0) {
                                    // Set before the request, so later scroll events wait until
                                    // the response resets it.
                                    loading = true;
                                    getTagList(tagName, videoId);
                                }
                            }
                        }
                    }
                }
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagViewActivity.this.finish();
            }
        });

    }

   /**
    * Each call shows the bar, and the callbacks hide it and clear loading; the visibility check in
    * onResponse means only the first path to find the bar visible clears loading.
    */
   private void getTagList(String tag, int videoid) {
        progressbar.setVisibility(View.VISIBLE);
        Call<GetHomeVideoModel> call = ApiClient.generateService(ApiService.class).getTagList(tag, videoid);
        call.enqueue(new Callback<GetHomeVideoModel>() {
            @Override
            public void onResponse(Call<GetHomeVideoModel> call, Response<GetHomeVideoModel> response) {
                try {

                    if (response.isSuccessful()) {
                        Log.e(TAG, "Get Tag List Video SUCCESS");

                        GetHomeVideoModel model = response.body();
                        if (model != null) {
                            // Only status 1 with a non-empty data list adds items and moves the
                            // cursor. An empty list still ends loading, so the next scroll to the
                            // end asks again with the same cursor.
                            if (model.status == 1) {
                                if (model.data.size() > 0) {
                                    arrayList.addAll(model.data);
                                    // The next page is keyed on the last item's id, so the server
                                    // must return items in a stable order; Integer.parseInt throws
                                    // on a non-numeric id, and the catch below then leaves the
                                    // cursor where it was.
                                    String video_id = arrayList.get(arrayList.size() - 1).video_id;
                                    videoId = Integer.parseInt(video_id);
                                    // The adapter gets the whole accumulated list each time.
                                    homeVideoAdapter.doRefresh(arrayList, false);

                                    if (progressbar.getVisibility() == View.VISIBLE) {
                                        progressbar.setVisibility(View.GONE);
                                        loading = false;
                                    }
                                } else {
                                    if (progressbar.getVisibility() == View.VISIBLE) {
                                        progressbar.setVisibility(View.GONE);
                                        loading = false;
                                    }
                                }

                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-2xx response, an empty body or another status ends loading too.
                if (progressbar.getVisibility() == View.VISIBLE) {
                    progressbar.setVisibility(View.GONE);
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<GetHomeVideoModel> call, Throwable t) {
                // A failed call hides the bar and ends loading, so the next scroll retries.
                progressbar.setVisibility(View.GONE);
                loading = false;
                Log.e(TAG, t.toString());
            }
        });
    }

    /**
     * A download keeps the file in the visible app folder; the video's url field gives both the
     * mp4 address and the local file name.
     */
    @Override
    public void onDownloadClickListener(GetHomeVideoModel.Data video, int position) {
        isShare = false;
        downloadUrl = "https://videos.example/videopose/" + video.url + ".mp4";
        downloadFilename = video.url;
        // When writePermission returns false, no task starts here; onRequestPermissionsResult
        // starts it for REQUEST_WRITE.
        if (writePermission(REQUEST_WRITE))
            downloadUtils = new TagViewActivity.DownloadFile("download", downloadUrl, downloadFilename).execute();
    }

    @Override
    public void onShareClickListener(GetHomeVideoModel.Data video) {

        // Sharing downloads into a hidden subfolder unless a copy already exists, then opens the
        // system chooser.
        isShare = true;
        downloadUrl = "https://videos.example/videopose/" + video.url + ".mp4";
        downloadFilename = video.url;
        if (writePermission(REQUEST_WRITE))
            downloadUtils = new TagViewActivity.DownloadFile("share", downloadUrl, downloadFilename).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a REQUEST_WRITE result on API 23 and above, the task starts only if both storage
        // permissions are now held; below that, any non-empty result starts it. It reuses the
        // address, the name and isShare from the last click.
        if (requestCode == REQUEST_WRITE) {
            if (grantResults.length > 0) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        downloadUtils = new TagViewActivity.DownloadFile("share", downloadUrl, downloadFilename).execute();
                    }
                } else {
                    downloadUtils = new TagViewActivity.DownloadFile("share", downloadUrl, downloadFilename).execute();
                }
            }
        }
    }

    /**
     * Downloads one video to external storage off the main thread and shows a progress dialog
     * whose cancel button cancels the task; it returns the file, or null after an error.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFile extends AsyncTask<String, Integer, File> {
        String url, process, name, filepath;
        ProgressHUD progressHUD;
        long total = 0;

        public DownloadFile(String process, String url, String name) {
            this.url = url;
            this.process = process;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sharing shows a please-wait dialog without percentages; a download shows a
            // downloading dialog that onProgressUpdate fills with the percentage.
            if (isShare) {
                progressHUD = ProgressHUD.show(TagViewActivity.this, getString(R.string.please_wait), true, false, new ProgressHUD.ProgresssCancelCallback() {
                    @Override
                    public void clickOnCancel() {
                        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so
                        // neither the share chooser nor the toast follows.
                        downloadUtils.cancel(true);
                        if (progressHUD != null && progressHUD.isShowing()) {
                            progressHUD.dismiss();
                            progressHUD = null;
                        }
                    }
                });
            } else {
                progressHUD = ProgressHUD.show(TagViewActivity.this, getString(R.string.downloading), true, false, new ProgressHUD.ProgresssCancelCallback() {
                    @Override
                    public void clickOnCancel() {
                        downloadUtils.cancel(true);
                        if (progressHUD != null && progressHUD.isShowing()) {
                            progressHUD.dismiss();
                            progressHUD = null;
                        }
                    }
                });
            }

        }

        @Override
        public File doInBackground(String... params) {

            File file = null;
            String urlString = url;
            try {
                // Spaces in the address are encoded as %20 before the URL is built.
                URL url = new URL(urlString.replace(" ", "%20"));
                File appdir = new File(Environment.getExternalStorageDirectory(), "GardaRex");
                if (!appdir.exists())
                    appdir.mkdirs();

                File appShareDir = new File(appdir, ".GardaRex_share");
                if (!appShareDir.exists())
                    appShareDir.mkdirs();

                // For example, name "abc" gives "_video_abc.mp4". Both folders use the same name,
                // so a copy in either one can be found.
                String fileName = "_" + "video" + "_" + name + ".mp4";
                file = new File(appdir, fileName);

                // A copy in the app folder is returned for both actions without any network use. A
                // copy only in the share folder is returned as it is for sharing, or copied into
                // the app folder by Utils.copyFile for a download. Without any copy, the target
                // folder follows isShare.
                if (file.exists()) {
                    return new File(appdir, fileName);
                } else {
                    File shareFile = new File(appShareDir, fileName);
                    if (shareFile.exists()) {

                        if (isShare) {
                            return new File(appShareDir, fileName);
                        } else {
                            file = new File(appdir, fileName);
                            Utils.copyFile(shareFile, file);
                            return file;
                        }
                    } else {
                        if (isShare) {
                            file = new File(appShareDir, fileName);
                        } else
                            file = new File(appdir, fileName);
                    }
                }

                // The length is read from this connection, while the bytes are read through a
                // separate stream from url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer, and output stream to write file; both
                // are closed when the block ends, also on an exception
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(file.getAbsolutePath())) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // getContentLength() returns -1 when the length is unknown, which makes
                        // the percentage negative; with 0 the long division throws
                        // ArithmeticException, and the catch below then drops the partly written
                        // file. Example: 512000 of 1024000 bytes gives 50.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                }
                // Only a write that completed without an exception reaches here, where
                // refreshGallery is called with the file.
                refreshGallery(file);
                return file;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After an exception the target is missing or incomplete: it is deleted and null is
            // returned, so it is neither reported, shared nor reused as a complete copy.
            if (file != null)
                file.delete();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // Only downloads show the percentage. A cancel leaves progressHUD null, and the
                // exception this causes is caught here.
                if (!isShare)
                    progressHUD.setProgress(progress[0] + "%");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(File filepath) {
            super.onPostExecute(filepath);
            try {
                // The dialog is dismissed before the result is used.
                if (progressHUD != null && progressHUD.isShowing()) {
                    progressHUD.dismiss();
                    progressHUD = null;
                }
                // Sharing sends the file as video through ACTION_SEND and a chooser, using the Uri
                // made by BaseActivity.fromFile; a download only shows a toast when a file was
                // returned.
                if (isShare) {

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    Uri photoURI = BaseActivity.fromFile(TagViewActivity.this, filepath, sendIntent);
                    sendIntent.setType("video/*");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    try {
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (filepath != null) {
                        Toast.makeText(TagViewActivity.this, getString(R.string.download_completed), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
