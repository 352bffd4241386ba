/*
 * Screen that asks the user to scan a QR code, starts the scanner through IntentIntegrator when
 * the button is pressed, and handles the result that comes back. onActivityResult stores the
 * request code, result code and intent in fields, shows the progress overlay and schedules
 * scanComplete 2000 ms later. scanComplete parses those stored fields. Non-empty contents go to
 * QRActivityStarter; empty contents, a null result or any exception lead to linkDead. The info
 * menu item opens QRHelp.
 */
package com.zalralor.app_1261;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.browserscanner.IntentIntegrator;
import com.zalralor.browserscanner.IntentResult;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.BeveledImageButton;
import com.zalralor.views.MoroToast;

public class QRLaunch extends AbstractFragmentActivity {

    public static final String TAG = QRLaunch.class.getName();

    private BeveledImageButton scanButton;
    private RelativeLayout progress;
    /**
     * Lets ScanButtonRunnable, an inner class, pass this activity to IntentIntegrator.
     */
    private Activity thisActivity;

    /**
     * These three fields carry the latest scanner result from onActivityResult to the delayed
     * scanComplete, which takes no arguments and reads them when it runs.
     */
    private int requestCode;
    private int resultCode;
    private Intent resultIntent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_launch);

        thisActivity = this;
        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        super.initBackground();
        if (hasBackgroundImage()) {
            // With a background image, the scroll view gets a semi-transparent fill in the odd-row
            // list colour.
            findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
        }

        ImageView qrImage = (ImageView) findViewById(R.id.qrcode);
        qrImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Decoded on its own, not through the shared drawable cache, so recycling it after the
        // rounded copy is drawn leaves the next creation of this screen a bitmap to draw.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code);
        qrImage.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, 50.0F));
        bitmap.recycle();

        TextView qrTitle = (TextView) findViewById(R.id.qr_scan_title);
        ViewBuilder.titleTextLarge(qrTitle, getString(R.string.qr_scan_question));

        TextView desc = (TextView) findViewById(R.id.qr_instructions);
        ViewBuilder.bodyText(desc, getString(R.string.qr_scan_desc));

        scanButton = (BeveledImageButton) findViewById(R.id.qr_scan_button);
        ViewBuilder.button(scanButton, scanButton.getButtonText(), getString(R.string.qr_scan_button), new ScanButtonRunnable());
        scanButton.setIcon(R.drawable.qr_beveled);

        // The info text and its two dividers are made visible only when the "QRInfoText" config
        // value is non-empty. Otherwise they keep the visibility the layout gives them.
        final String qrText = confMan.getValue("QRInfoText");
        if (!Utils.isEmpty(qrText)) {
            RelativeLayout dividerTop = (RelativeLayout) findViewById(R.id.divider_top);
            dividerTop.setBackgroundDrawable(listDivider);
            dividerTop.setVisibility(View.VISIBLE);

            RelativeLayout dividerBottom = (RelativeLayout) findViewById(R.id.divider_bottom);
            dividerBottom.setBackgroundDrawable(listDivider);
            dividerBottom.setVisibility(View.VISIBLE);

            TextView qrInfo = (TextView) findViewById(R.id.qr_info);
            ViewBuilder.bodyText(qrInfo, qrText);
            qrInfo.setVisibility(View.VISIBLE);
        }

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        // Hidden until a scan result arrives. Its text is set now, so it is ready when
        // onActivityResult shows it.
        progress.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.progress_text)).setText(R.string.locating_content);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getMoreBackgroundUrl();
    }

    @Override
    public void onActivityResult(int requestCodeArg, int resultCodeArg, Intent intent) {
        // Runs before the cancel check, so it also happens when the scan is cancelled.
        AppContext.setCurrentActivity(this);

        // A cancelled scan stores nothing and shows no progress or toast, so the screen stays as
        // it was.
        if (resultCodeArg != Activity.RESULT_CANCELED) {
            requestCode = requestCodeArg;
            resultCode = resultCodeArg;
            resultIntent = intent;

            // The progress overlay is posted right away, and parsing is posted 2000 ms later.
            // scanComplete then reads the fields set just above, not this method's arguments.
            handler.post(progressOn);
            handler.postDelayed(scanComplete, 2000);
        }
    }

    private Runnable progressOn = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Every outcome hides the progress overlay. A result with contents hides it after
     * QRActivityStarter is created. A null result, empty contents or any exception thrown while
     * parsing or starting goes through linkDead, which hides it and shows a toast.
     */
    private Runnable scanComplete = new Runnable() {
        @Override
        public void run() {
            try {
                final IntentResult scanResult =
                        IntentIntegrator.parseActivityResult(requestCode, resultCode, resultIntent);

                if (scanResult != null && !Utils.isEmpty(scanResult.getContents())) {
                    Logger.logi(TAG, StringHelper.build(TAG, "QR Scan Complete with contents: ", scanResult.getContents()));

                    // The QRActivityStarter is created for what its constructor does, and no
                    // reference to it is kept.
                    new QRActivityStarter(scanResult.getContents(), context);
                    progress.setVisibility(View.GONE);
                } else {
                    linkDead();
                }
            } catch (Exception e) {
                linkDead();
            }
        }
    };

    /**
     * The shared failure path: it hides the progress overlay and shows the long link_dead toast.
     */
    private void linkDead() {
        progress.setVisibility(View.GONE);
        MoroToast.makeText(R.string.link_dead, Toast.LENGTH_LONG);
    }

    private class ScanButtonRunnable implements Runnable {
        @Override
        public void run() {
            IntentIntegrator.initiateQRCodeScan(context, thisActivity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The info item is added before the superclass builds its own options.
        MoroMenuItem infoMenuItem =
                new MoroMenuItem(getString(R.string.info), R.drawable.ab_info_icon, new OnInfoClickListener());

        menuHelper.addMenuOption(menu, infoMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    private class OnInfoClickListener extends MoroActionListener {

        @Override
        public void execute() {
            Intent helpIntent = new Intent(QRLaunch.this, QRHelp.class);
            startActivity(helpIntent);
        }
    }

}
