/*
 * Hosts the photo editing screen: it inflates a zoomable image view, a row of tool buttons and
 * five sub-panels, and switches sub-panels when a panel tool is tapped, while the crop tool and
 * the toolInstagram tool open their own views instead. setActivity must run after construction,
 * because it builds the five sub-panel controllers and supplies the EditActivity that the clicks,
 * load callbacks and dialogs use. Images arrive either as a bitmap through setBitmap or as a URL
 * through setUrl and setUrlQuaiet. Both URL methods load with Universal Image Loader and pass the
 * result to the activity. On failure they retry once with a path taken from the launching intent,
 * then log, and setUrl also shows a dialog that closes the screen.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.beautycam.service.errors.HandledException;
import com.app.beautycam.service.managers.ConfigManager;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.crop.CropViewFragment;
import com.app.beautycam.ui.edit.view.size.SizeViewFragment;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewAwareCenter;
import com.app.beautycam.utils.view.ImageViewTouchScaled;
import com.app.beautycam.utils.view.Ressumed;
import com.app.beautycam.utils.view.WaiterDrawable;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;

public class FilterViewFragment extends FrameLayout implements Ressumed, View.OnClickListener {
    private View toolCrop; //the top horizontal menu
    private View toolColage;
    private View toolFilter;
    private View toolInstagram;
    private View toolMask;
    private View toolRotate;
    private View toolSun;

    /**
     * Each sub-panel is registered with animationController in init and is handed to its own
     * controller in setActivity.
     */
    private View toolbarSubPanelFilter; // the sub-panel
    private View toolbarSubPanelLight;
    private View toolbarSubPanelColage;
    private View toolbarSubPanelRotate;
    private View toolbarSubPanelMask;

    /**
     * All five controllers stay null until setActivity runs, so onFilterPacksUpdated and
     * updateShopBudge depend on that call having happened.
     */
    private ToolLightController toolLightController; // the sub-panel controllers
    private ToolCollageController toolCollageController;
    private ToolMaskController toolMaskController;
    private ToolRotateController toolRotateController;
    private ToolFiltersController toolFiltersController;

    private SubPanaelsAnimationController animationController; // click the tool, then show the sub-panel

    /**
     * Set only by setActivity. updateShopBudge and the dialog buttons check it for null, but
     * setBitmap and the load callbacks use it directly, so setActivity must come first.
     */
    private EditActivity activity;

    private ImageViewTouchScaled imageView; // the image show on the screen
    private static final int LOAD_ATTEMPTS = 10;

    /**
     * Every constructor runs init, so the layout and the tool listeners exist whether the view is
     * created from code or inflated from XML.
     */
    public FilterViewFragment(Context context) {
        super(context);
        init();
    }

    public FilterViewFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterViewFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Clears the selection on all seven tool buttons. The panel branches of onClick call this
     * before reselecting at most one tool.
     */
    private void deselectToolItems() {
        toolCrop.setSelected(false);
        toolColage.setSelected(false);
        toolFilter.setSelected(false);
        toolInstagram.setSelected(false);
        toolMask.setSelected(false);
        toolRotate.setSelected(false);
        toolSun.setSelected(false);
    }

    /**
     * Resolves an image path from an intent: it uses the data URI first, then the EXTRA_STREAM
     * extra, converts the URI to a path through Utils.getPathFromURI, and returns null when the
     * intent is null or no path results.
     */
    private String getGalleryUrl(Intent data) {
        String url = null;
        if (data != null) {
            Uri uri = data.getData();
            // Share intents carry the image in EXTRA_STREAM rather than in the data URI, so that
            // extra is the fallback.
            if (uri == null && data.getExtras() != null) {
                uri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
            }
            url = Utils.getPathFromURI(getContext(), uri);
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("/")) {
                    url = "file://" + url;
                }
            } else {
                url = null;
            }
        }
        return url;
    }

    /**
     * Only view-level setup happens here, with no activity needed; the controllers are created
     * later in setActivity because they need the EditActivity.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_filter, this);
        imageView = (ImageViewTouchScaled) findViewById(R.id.imageView);

        toolbarSubPanelFilter = findViewById(R.id.toolbar_subpanel);
        toolbarSubPanelLight = findViewById(R.id.toolbar_subpanel_lights);
        toolbarSubPanelColage = findViewById(R.id.toolbar_subpanel_colage);
        toolbarSubPanelRotate = findViewById(R.id.toolbar_subpanel_rotate);
        toolbarSubPanelMask = findViewById(R.id.toolbar_subpanel_mask);

        toolCrop = findViewById(R.id.tool_crop);
        toolColage = findViewById(R.id.tool_colage);
        toolFilter = findViewById(R.id.tool_filter);
        toolInstagram = findViewById(R.id.tool_instagram);
        toolMask = findViewById(R.id.tool_mask);
        toolRotate = findViewById(R.id.tool_rotate);
        toolSun = findViewById(R.id.tool_sun);

        toolCrop.setOnClickListener(this);
        toolColage.setOnClickListener(this);
        toolFilter.setOnClickListener(this);
        toolInstagram.setOnClickListener(this);
        toolMask.setOnClickListener(this);
        toolRotate.setOnClickListener(this);
        toolSun.setOnClickListener(this);

        // Filter is the tool selected at startup, and its panel is also the only one added to
        // animationController with the true flag.
        toolFilter.setSelected(true);

        animationController = new SubPanaelsAnimationController();

        animationController.addView(toolbarSubPanelFilter, true);
        animationController.addView(toolbarSubPanelLight);
        animationController.addView(toolbarSubPanelColage);
        animationController.addView(toolbarSubPanelRotate);
        animationController.addView(toolbarSubPanelMask);
    }

    /**
     * Each branch matches the clicked view by identity. Crop and toolInstagram open separate views
     * through the activity and leave the tool selection untouched, while the other five show their
     * sub-panel.
     */
    @Override
    public void onClick(View v) {
        if (toolCrop == v) {
            CropViewFragment cropFragment = new CropViewFragment(activity);
            cropFragment.show(activity);
        }

        if (toolColage == v) {
            animationController.showPanel(toolbarSubPanelColage);
            deselectToolItems();
            // After showPanel, the tapped tool is reselected only when isSamePanelVisible returns
            // true. Otherwise it stays cleared along with the rest, so a tap can leave no tool
            // selected.
            if (animationController.isSamePanelVisible())
                toolColage.setSelected(true);
        }

        if (toolFilter == v) {
            animationController.showPanel(toolbarSubPanelFilter);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolFilter.setSelected(true);
        }

        if (toolInstagram == v) {
            SizeViewFragment resizeFragment = new SizeViewFragment(activity);
            resizeFragment.show(activity);
        }

        if (toolMask == v) {
            animationController.showPanel(toolbarSubPanelMask);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolMask.setSelected(true);
        }

        if (toolRotate == v) {
            animationController.showPanel(toolbarSubPanelRotate);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolRotate.setSelected(true);
        }

        if (toolSun == v) {
            animationController.showPanel(toolbarSubPanelLight);
            deselectToolItems();
            if (animationController.isSamePanelVisible())
                toolSun.setSelected(true);
        }
    }

    /**
     * Forwards to the filter controller, which exists only after setActivity.
     */
    public void onFilterPacksUpdated() {
        toolFiltersController.onFilterPacksUpdated();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The image is reset to zoom 1.0 only when the bounds actually changed, so a plain
        // relayout keeps the user's current zoom.
        if (changed) {
            imageView.zoomTo(1.0F, 100.0F);
        }
    }

    @Override
    public void onResume() {
        updateShopBudge();
    }

    /**
     * Creates fresh controllers on every call, each bound to its sub-panel and the activity. The
     * rotate and filters controllers also receive imageView.
     */
    public void setActivity(EditActivity activity) {
        this.activity = activity;

        toolLightController = new ToolLightController();
        toolLightController.init(toolbarSubPanelLight, activity);

        toolCollageController = new ToolCollageController();
        toolCollageController.init(toolbarSubPanelColage, activity);

        toolMaskController = new ToolMaskController();
        toolMaskController.init(toolbarSubPanelMask, activity);

        toolRotateController = new ToolRotateController();
        toolRotateController.init(toolbarSubPanelRotate, imageView, activity);

        toolFiltersController = new ToolFiltersController();
        toolFiltersController.init(toolbarSubPanelFilter, imageView, activity);
    }

    public void setBitmap(Bitmap bitmap) {
        // A missing or recycled bitmap makes the activity restore its undo copy, and is not
        // passed to the view.
        if (bitmap == null || bitmap.isRecycled()) {
            activity.restoreFromUndoBitmap();
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Defaults to an initial load, which allows one retry from the intent path if loading fails.
     */
    public void setUrl(final String url) {
        setUrl(url, true);
    }

    /**
     * Loads url asynchronously into imageView. On success it makes the loaded bitmap the
     * activity's current, non-dirty image. On failure it may retry once, and otherwise logs the
     * error and shows a dialog that finishes the activity.
     */
    public void setUrl(final String url, final boolean isInitShow) {
        try {
            // The drawable from huhu.cat.meo.R.attr.defaultQueryHint is wrapped in a
            // WaiterDrawable and shown in imageView while the load runs.
            Drawable drawable = getResources().getDrawable(huhu.cat.meo.R.attr.defaultQueryHint);
            final WaiterDrawable drawableWaiter = new WaiterDrawable(drawable, null);

            // Enables memory and disk caching, applies EXIF orientation, scales EXACTLY to the
            // target size below, and passes the extra string to the loader's downloader.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(0)
                    .showImageOnLoading(drawableWaiter)
                    .considerExifParams(true)
                    .extraForDownloader("initialLoad")
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // The same limit is used for width and height with FIT_INSIDE, so with a limit of 2048
            // a 4000x3000 photo decodes to about 2048x1536.
            final int imageMaxSizeInit = Utils.getImageMaxSize(getContext());
            ImageLoader.getInstance().displayImage(
                    url,
                    new ImageViewAwareCenter(imageView, imageMaxSizeInit, imageMaxSizeInit, ViewScaleType.FIT_INSIDE),
                    displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The activity receives the bitmap and is marked not dirty before
                            // onBitmapLoadedComplete is notified.
                            activity.setBitmap(loadedImage);
                            activity.setDirty(false);
                            activity.onBitmapLoadedComplete();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // on the first attempt, retry once with the path resolved from the launching intent
                            if (isInitShow) {
                                Intent intent = activity.getDataUrlIntent();
                                if (intent == null) {
                                    intent = activity.getIntent();
                                }
                                String uriNew = getGalleryUrl(intent);
                                if (!TextUtils.isEmpty(uriNew) && !uriNew.equalsIgnoreCase(url)) {
                                    setUrl(uriNew, false);
                                    return;
                                }
                            }
                            // The log message collects the URL, the size limit, the fail type and
                            // cause, and the cause's full stack trace, which is printed into a
                            // StringWriter to get it as text.
                            String msg = "\nurl=\"" + url + "\"  \nimageMaxSizeInit=" + imageMaxSizeInit
                                    + "  \nfailReason=" + failReason;
                            if (failReason != null) {
                                msg += " \nfailReason.Type=" + failReason.getType()
                                        + " \nfailReason.Cause=" + failReason.getCause();
                                // Any error while building the trace text is only printed, so the
                                // log call and the dialog below still run.
                                try {
                                    if (failReason.getCause() != null && failReason.getCause().getStackTrace() != null) {
                                        msg += " \nfailReason.Cause=\n";
                                        Writer writer = new StringWriter();
                                        PrintWriter printWriter = new PrintWriter(writer);
                                        failReason.getCause().printStackTrace(printWriter);
                                        String s = writer.toString();
                                        msg += "\n" + s + "\n";
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            HandledException.logHandled(msg, activity.getDataUrlIntent());

                            // A cause of UnknownHostException means the host name could not be
                            // resolved, so the user is asked to turn on the internet. Any other
                            // failure shows the generic not-loaded dialog.
                            if (failReason != null && failReason.getCause() != null
                                    && failReason.getCause() instanceof UnknownHostException) {
                                showDialogTurnOnInternet();
                            } else {
                                showDialogImageNotLoaded();
                            }
                        }
                    }
            );
        } catch (Throwable t) {
            // Only errors thrown while starting the load end up here, not errors from the load
            // itself. They are printed and logged, but no dialog is shown.
            t.printStackTrace();

            int imageMaxSizeInit = Utils.getImageMaxSize(getContext());
            String msg = "url=\"" + url + "\"  imageMaxSizeInit=" + imageMaxSizeInit + "  failReason=" + t;
            if (t != null) {
                msg += "e.Message" + t.getMessage();
            }
            HandledException.logHandled(msg, activity.getDataUrlIntent());
        }
    }

    /**
     * Defaults to an initial load, so a failure may retry once from the intent path.
     */
    public void setUrlQuaiet(final String url) {
        setUrlQuaiet(url, true);
    }

    /**
     * Follows the same load and retry steps as setUrl, with three differences. There is no zero
     * loading delay, success goes through setBitmapForHistory, and failure is only logged, so the
     * screen stays open.
     */
    public void setUrlQuaiet(final String url, final boolean isInitShow) {
        try {
            Drawable drawable = getResources().getDrawable(huhu.cat.meo.R.attr.defaultQueryHint);
            final WaiterDrawable drawableWaiter = new WaiterDrawable(drawable, null);

            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(drawableWaiter)
                    .considerExifParams(true)
                    .extraForDownloader("initialLoad")
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            final int imageMaxSizeInit = Utils.getImageMaxSize(getContext());

            ImageLoader.getInstance().displayImage(
                    url,
                    new ImageViewAwareCenter(imageView, imageMaxSizeInit, imageMaxSizeInit, ViewScaleType.FIT_INSIDE),
                    displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Unlike setUrl, this does not reset the activity's dirty flag.
                            activity.setBitmapForHistory(loadedImage);
                            activity.onBitmapLoadedComplete();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // Same single-retry rule as setUrl; the retry re-enters setUrlQuaiet
                            // with false.
                            if (isInitShow) {
                                Intent intent = activity.getDataUrlIntent();
                                if (intent == null) {
                                    intent = activity.getIntent();
                                }
                                String uriNew = getGalleryUrl(intent);
                                if (!TextUtils.isEmpty(uriNew) && !uriNew.equalsIgnoreCase(url)) {
                                    setUrlQuaiet(uriNew, false);
                                    return;
                                }
                            }
                            String msg = " \nurl=\"" + url + "\"   \nimageMaxSizeInit=" + imageMaxSizeInit
                                    + "  \nfailReason=" + failReason;
                            if (failReason != null) {
                                msg += " \nfailReason.Type" + failReason.getType()
                                        + "  \nfailReason.Cause" + failReason.getCause();
                                try {
                                    if (failReason.getCause() != null && failReason.getCause().getStackTrace() != null) {
                                        msg += " \nfailReason.Cause=\n";
                                        Writer writer = new StringWriter();
                                        PrintWriter printWriter = new PrintWriter(writer);
                                        failReason.getCause().printStackTrace(printWriter);
                                        String s = writer.toString();
                                        msg += "\n" + s + "\n";
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // No dialog follows, so a failed quiet load leaves the current image
                            // and the activity as they are.
                            HandledException.logHandled(msg, activity.getDataUrlIntent());
                        }
                    }
            );
        } catch (Throwable t) {
            // Errors thrown while starting the load are printed and logged, like the catch in
            // setUrl.
            t.printStackTrace();

            int imageMaxSizeInit = Utils.getImageMaxSize(getContext());
            String msg = "url=\"" + url + "\"  imageMaxSizeInit=" + imageMaxSizeInit + "  failReason=" + t;
            if (t != null) {
                msg += "failReason.message" + t.getMessage();
            }
            HandledException.logHandled(msg, activity.getDataUrlIntent());
        }
    }

    /**
     * Offers an OK button, an email button and cancellation. All three finish the activity; the
     * email button also starts a message reporting the failure.
     */
    private void showDialogImageNotLoaded() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext())
                .setMessage(R.string.edit_dialog_image_not_loaded_message)
                .setNegativeButton(R.string.edit_dialog_image_not_loaded_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }).setNeutralButton(R.string.edit_dialog_image_not_loaded_button_email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            activity.finish();
                            // finish is called first, yet the activity is still used below as the
                            // Context for reading strings and sending the email.
                            Context context = activity;

                            String recipient = context.getString(R.string.edit_mail_image_not_loaded_recipient);
                            String subject = context.getString(R.string.edit_mail_image_not_loaded_subject);
                            String content = context.getString(R.string.edit_mail_image_not_loaded_content);

                            String initUrl = Utils.getLocale();
                            String api = android.os.Build.VERSION.RELEASE;
                            String currentVersion = Utils.getApplicationVersion(context);
                            String instId = new SettingsApp(context).getDeviceId();
                            String serverUrl = activity.getResources().getString(R.string.app_name_for_useragent);

                            // The subject template receives one bracketed list of platform,
                            // locale, OS release, app version, device id and the user-agent app
                            // name. The content template receives only the device id.
                            subject = String.format(subject, "[Android, " + initUrl + ", " + api + ", " + currentVersion + ", " + instId + ", " + serverUrl + "]");
                            content = String.format(content, instId);

                            Utils.sendEmail(recipient, subject, content, context);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
        // Any error from show is printed and swallowed, which leaves the screen open with no
        // dialog.
        try {
            dlg.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers only an OK button; both OK and cancelling the dialog finish the activity.
     */
    private void showDialogTurnOnInternet() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getContext())
                .setMessage(R.string.shop_loading_error_text)
                .setNegativeButton(R.string.edit_dialog_image_not_loaded_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });

        try {
            dlg.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads the number of shop items not yet viewed from ConfigManager and passes it to the filter
     * controller. It is skipped while activity is null, which is the case before setActivity.
     */
    private void updateShopBudge() {
        if (activity != null) {
            int notViewedShopItemsNum = new ConfigManager(activity).getNotViewedCount();
            toolFiltersController.setShopCounter(notViewedShopItemsNum);
        }
    }
}
