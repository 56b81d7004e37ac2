/*
 * A full-screen image viewer. It loads the image URL from the launching intent into a zoomable
 * view with Glide, closes on a long downward fling, and offers a save action. Saving fetches the
 * image through Glide's download cache on a worker thread, copies it into the public Downloads
 * directory under the page title, registers it with DownloadManager, and then shows a toast on the
 * UI thread. The title and url fields are set in onCreate and read later by the save thread.
 */
package org.telneza.moepad.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.telneza.moepad.R;
import org.telneza.moepad.util.ToastUtils;
import org.telneza.moepad.util.ToolbarUtils;

public class ImageViewActivity extends BaseActivity {

    protected Toolbar toolbar;
    protected PhotoView photoView;

    private String title = null;
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.avtivity_image_view);
        ButterKnife.bind(this);
        // The toolbar gets padding for the status bar, and its background is made fully
        // transparent so the image shows behind it.
        ToolbarUtils.applyStatusBarPadding(toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getBackground().setAlpha(0);

        Intent intent = getIntent();
        // The File: prefix is removed so the title can double as the saved file name. For example,
        // File:Foo.png becomes Foo.png.
        title = intent.getStringExtra("title").replace("File:", "");
        url = intent.getStringExtra("url");

        getSupportActionBar().setTitle(title);
        Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.loading_animation).into(photoView);
        final float density = getResources().getDisplayMetrics().density;
        photoView.setOnSingleFlingListener(new OnSingleFlingListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The distance is converted to dp before the test. At density 2.0, a fling from
                // y=100 to y=600 is 250 dp downward, which is over 200, so the viewer closes.
                // Upward and sideways flings never close it.
                if((e2.getY() - e1.getY()) / density > 200) ImageViewActivity.this.onBackPressed();
                return false;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_view, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ImageViewActivity.this.onBackPressed();
                return true;
            case R.id.action_save:
                // If checkStoragePermission returns false, the item is still reported as handled
                // and nothing is saved.
                if(!checkStoragePermission()) return true;

                // A separate thread is needed because downloadTask.get blocks until Glide has the
                // file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestBuilder<File> requestBuilder = Glide.with(getApplicationContext()).downloadOnly();
                        requestBuilder.load(url);
                        Future<File> downloadTask = requestBuilder.submit();
                        try {
                            File cachedImg = downloadTask.get();
                            File exDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
                            // Only the last name part of the title is kept, and the canonical
                            // check requires the target to sit directly inside Downloads. A title
                            // of .. would resolve to the parent of Downloads, so it is rejected
                            // with FileNotFoundException.
                            File outputFile = new File(exDir, new File(title).getName());
                            if (!exDir.getCanonicalFile().equals(outputFile.getCanonicalFile().getParentFile())) {
                                throw new FileNotFoundException(outputFile.getPath());
                            }

                            int length;
                            byte[] b = new byte[1024];

                            try (InputStream inputStream = new FileInputStream(cachedImg);
                                 OutputStream outputStream = new FileOutputStream(outputFile)) {
                                // Copies the cached file in chunks of up to 1024 bytes until read
                                // returns -1.
                                while((length=inputStream.read(b))!=-1) {
                                    outputStream.write(b, 0, length);
                                }
                            }

                            DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            // Registers the finished file so it appears in the system download
                            // list. It is marked as scannable by the media scanner and shown with
                            // a completion notification.
                            downloadManager.addCompletedDownload(title, title, true, "image/*", outputFile.getPath(),outputFile.length(),true);
                            ImageViewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(ImageViewActivity.this, getString(R.string.webview_menu_img_download_finish), true);
                                }
                            });
                        } catch (InterruptedException e) {
                            // Any failure here is only logged, and the user sees no toast.
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
