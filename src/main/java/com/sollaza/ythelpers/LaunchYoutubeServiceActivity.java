package com.sollaza.ythelpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.Service.YoutubeLayoutService;

import io.paperdb.Paper;

/**
 * Starts the overlay for the campaign stored under "model" and opens its video on YouTube.
 */
public class LaunchYoutubeServiceActivity extends AppCompatActivity {

    private static final int OVERLAY_PERMISSION_REQUEST = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Paper.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQUEST);
        else
            launch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Settings.canDrawOverlays(this))
            launch();
        else {
            // Without the overlay the task is not timed, so it is given up as the overlay's Back does.
            Paper.book().delete("model");
            Paper.book().delete("type");
            Toast.makeText(this, "Please allow the app to display over other apps", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void launch() {
        CampaignModel model = Paper.book().read("model");
        startService(new Intent(this, YoutubeLayoutService.class));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl())));
        finish();
    }
}
