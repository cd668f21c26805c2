/*
 * Drives the editor's filter-pack strip end to end: a tile opens the pack overlay, each item click
 * rebuilds the preview's filter group, the strength scroller fades an unfiltered copy over it, and
 * Apply or Cancel closes the overlay. Packs come from SettingsApp and show up after the
 * filters-update broadcast. A try pack carries a paid badge and turns Apply into a purchase
 * prompt. A pack tried from the shop details screen must not block the strip. Filters inside the
 * GPU group are inspected by reflection on their private fields, so the checks depend on those
 * field names.
 */
package com.app.beautycam.ui.edit.view.filter.applay;

import static com.app.beautycam.ui.edit.EditorTestSupport.assertPoints;
import static com.app.beautycam.ui.edit.EditorTestSupport.overlay;
import static com.app.beautycam.ui.edit.EditorTestSupport.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.Effect;
import com.app.beautycam.storage.model.Filter;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.shop.ShopActivity;
import com.app.beautycam.ui.shop.ShopItemModel;
import com.app.beautycam.ui.shop.ShopScreens;
import com.app.beautycam.ui.shop.details.ShopDetailsActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.view.PercentScroller;
import com.app.camlycore.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the colour and size checks read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterPacksTest extends AppTestCase {

    @Test
    public void preinstalledPackPreviewsItsFiltersAndApplies() {
        // The 400 by 300 photo is kept so Apply can be shown to replace it with another Bitmap
        // instance.
        final EditActivity editor = openEditorFromCamera(400, 300);
        Bitmap original = editor.getBitmap();
        packTile(editor, "Basic").performClick();
        FilterApplayViewFragment pack = overlay(editor, FilterApplayViewFragment.class);
        ViewGroup items = (ViewGroup) pack.findViewById(R.id.filtersLayout);
        // The pack shows four items; Fade sits at index 2, Bright at 1 and Mono at 3.
        assertEquals(4, items.getChildCount());
        assertEquals("Fade", name(items.getChildAt(2)));

        // Fade: the curves of its .acv (composite 0->40, 128->136, 255->225)
        items.getChildAt(2).performClick();
        // Each item click swaps in a fresh group, so the list is read again after every click.
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) pack.gpuImage.getFilter()).getFilters();
        assertEquals(1, filters.size());
        // Points are given as x, y pairs scaled to 0..1, so 128 -> 136 becomes (0.502, 0.533).
        assertPoints(filters.get(0), "mRgbCompositeControlPoints", 0, 40 / 255f, 128 / 255f, 136 / 255f, 1, 225 / 255f);

        // Bright: brightness 0.4 -> 0.4/4, contrast 0.6 -> 1 + 0.45 * 0.6 - 0.225
        items.getChildAt(1).performClick();
        filters = ((GPUImageFilterGroup) pack.gpuImage.getFilter()).getFilters();
        // Brightness comes first in the group and contrast second.
        assertEquals(0.1f, (Float) field(filters.get(0), "mBrightness"), 1e-5f);
        assertEquals(1.045f, (Float) field(filters.get(1), "mContrast"), 1e-5f);

        // Mono: grayscale first
        items.getChildAt(3).performClick();
        filters = ((GPUImageFilterGroup) pack.gpuImage.getFilter()).getFilters();
        assertTrue(filters.get(0) instanceof GPUImageGrayscaleFilter);

        // strength: the unfiltered image lies over the preview at alpha 255 (1 - p)
        double p = slide((PercentScroller) pack.findViewById(R.id.percentScroller), 0.3);
        ImageView unfiltered = (ImageView) pack.findViewById(R.id.image_filter_srtange);
        assertEquals((int) ((1 - p) * 255), unfiltered.getDrawable().getAlpha());

        final View undo = editor.findViewById(R.id.undoImage);
        // Undo stays hidden until an edit has been applied.
        assertEquals(View.GONE, undo.getVisibility());
        pack.findViewById(R.id.tool_applay).performClick();
        assertNull(overlay(editor, FilterApplayViewFragment.class));
        assertNotSame(original, editor.getBitmap());
        // The undo button appears asynchronously after Apply, so it is polled for up to ten
        // seconds.
        assertTrue(idleUntil(() -> undo.getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void storedPackShowsAfterItsBroadcastAndATryPackAsksToBeBought() throws Exception {
        final EditActivity editor = openEditorFromCamera(400, 300);
        // Waits until the strip has been built once before the stored packs change, so the Layers
        // tile found later comes from the refresh the broadcast triggers.
        packTile(editor, "Basic");
        // a try pack as the shop stores it: a blend layer, and a curve whose file is missing
        Bitmap layer = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        layer.eraseColor(Color.MAGENTA);
        // The layer is written under the name that both the cover and the blend effect point to,
        // so the same file serves as tile image and second input.
        try (FileOutputStream out = new FileOutputStream(FilterStorage.getFilterFile("t3_layer.png", editor))) {
            layer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FilterPack tryPack = new FilterPack();
        tryPack.setId("9003");
        tryPack.setName("Layers");
        tryPack.setSystemName("filters_pack_layers");
        tryPack.setTryPack(true);
        tryPack.setPrice("$0.99");
        tryPack.setCoverUrl("t3_layer.png");
        tryPack.setRibbonColor("#336699");
        tryPack.setRibbonCornersColor("#224466");
        tryPack.getFilters().add(filter("Screen", "blend", "layer", "t3_layer.png"));
        tryPack.getFilters().add(filter("Broken", "curves", "acv", "t3_missing.acv"));
        // Packs are read, extended and written back whole, then the broadcast tells the editor to
        // rebuild its strip from them.
        SettingsApp settings = new SettingsApp(editor);
        List<FilterPack> packs = settings.getFilterPacks();
        packs.add(tryPack);
        settings.setFilterPacks(packs);
        editor.sendBroadcast(new Intent(EditActivity.EVENT_FILTERS_UPDATE));

        View tile = packTile(editor, "Layers");
        // A try pack carries the paid badge on its tile.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.paid).getVisibility());
        tile.performClick();
        FilterApplayViewFragment pack = overlay(editor, FilterApplayViewFragment.class);
        // Opening a try pack shows the shop prompt in the editor's main layout.
        assertNotNull(editor.getMainLayout().findViewById(R.id.shop_notify_layout));
        ViewGroup items = (ViewGroup) pack.findViewById(R.id.filtersLayout);

        // the blend layer goes last, as the second input, with a pass-through after it
        items.getChildAt(1).performClick();
        List<GPUImageFilter> filters = ((GPUImageFilterGroup) pack.gpuImage.getFilter()).getFilters();
        assertEquals(2, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageScreenBlendFilter);
        Bitmap second = ((GPUImageTwoInputFilter) filters.get(0)).getBitmap();
        // The magenta centre pixel shows the blend input was decoded from the PNG stored above.
        assertEquals(Color.MAGENTA, second.getPixel(second.getWidth() / 2, second.getHeight() / 2));
        assertEquals(GPUImageFilter.class, filters.get(1).getClass());

        // a curve without its file becomes a pass-through
        items.getChildAt(2).performClick();
        filters = ((GPUImageFilterGroup) pack.gpuImage.getFilter()).getFilters();
        assertEquals(GPUImageFilter.class, filters.get(0).getClass());

        // Apply on a try pack starts the purchase instead (the billing stand-in fails it)
        Bitmap before = editor.getBitmap();
        pack.findViewById(R.id.tool_applay).performClick();
        // The bitmap instance stays the same and the overlay stays open, so Apply changed nothing
        // in the editor.
        assertSame(before, editor.getBitmap());
        assertSame(pack, overlay(editor, FilterApplayViewFragment.class));
        pack.findViewById(R.id.tool_cancel).performClick();
        // Cancel closes the pack and takes the shop prompt with it.
        assertNull(editor.getMainLayout().findViewById(R.id.shop_notify_layout));
    }

    @Test
    public void triedPackForShareShowsOnePromptAndLeavesTheStripLive() {
        // the shop serves Cool as a pack for share that can be tried; Try installs it
        ShopActivity shop = ShopScreens.openLoadedShop();
        ShopScreens.row(shop, "Cool").performClick();
        // The shop row starts the details screen; its intent carries the pack as JSON under
        // "pack".
        Intent intent = Shadows.shadowOf(shop).getNextStartedActivity();
        ShopItemModel item = new Gson().fromJson(intent.getStringExtra("pack"), ShopItemModel.class);
        // The item is rewritten as a pack for share before the details screen is built from the
        // same intent.
        item.setIsForShare(true);
        intent.putExtra("pack", new Gson().toJson(item));
        ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.try_pack).performClick();
        // Try installs the pack in the background, so the test polls up to fifteen seconds for the
        // loaded view.
        assertTrue(idleUntil(() -> ShopScreens.shown(details.getWindow().getDecorView(), R.id.loaded), 15000));

        EditActivity editor = openEditorFromCamera(400, 300);
        packTile(editor, "Cool").performClick();
        // Cancelling the tried pack must leave no shop prompt behind.
        overlay(editor, FilterApplayViewFragment.class).findViewById(R.id.tool_cancel).performClick();
        assertNull(editor.getMainLayout().findViewById(R.id.shop_notify_layout));
        packTile(editor, "Basic").performClick();
        // Basic still opens afterwards, which shows the strip still answers clicks.
        assertNotNull(overlay(editor, FilterApplayViewFragment.class));
    }

    /**
     * Polls the strip for up to ten seconds until a tile with that label exists; the one-element
     * array carries the match out of the lambda, and the assert fails the test instead of
     * returning null.
     */
    private static View packTile(EditActivity editor, final String name) {
        final View[] tile = new View[1];
        assertTrue(idleUntil(() -> {
            // the strip is built anew on each refresh
            ViewGroup strip = (ViewGroup) editor.findViewById(R.id.packsLayout);
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (name.equals(name(strip.getChildAt(i)))) {
                    tile[0] = strip.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000));
        return tile[0];
    }

    /**
     * Reads the label a strip tile or pack item shows in its text view.
     */
    private static String name(View item) {
        return ((TextView) item.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Builds a one-effect filter at value 1.0 with mode "screen" whatever the type; a "layer" kind
     * sets the layer file, any other kind sets the curve file.
     */
    private static Filter filter(String name, String type, String fileKind, String file) {
        Effect effect = new Effect();
        effect.setType(type);
        effect.setValue(1.0);
        effect.setMode("screen");
        if ("layer".equals(fileKind)) {
            effect.setLayer(file);
        } else {
            effect.setAcv(file);
        }
        Filter filter = new Filter();
        filter.setName(name);
        filter.getEffects().add(effect);
        return filter;
    }
}
