/*
 * Builds the fixed catalogue of sticker groups, then resolves each group's locked, free and share
 * state from stored settings and purchase checks before returning it. getStickers asks
 * getInitStickers for a freshly built list and unlocks paid groups from a stored buy key, a
 * purchase record or a global free flag. It clears the share requirement the same way, then hands
 * the list to removeUntimedGroup, which may drop groups in place. onStickerByed and
 * onStickerShared change a group object directly and also store a key in SettingsApp, so later
 * getStickers calls reach the same state on newly built objects. Buy keys come from a group's
 * system name and share keys from its cover path.
 */
package com.app.beautycam.ui.edit.view.stickers.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.app.beautycam.service.managers.PurchaseManager;
import com.app.beautycam.service.model.Config;
import com.app.beautycam.service.model.UpgradeBannerModel;
import com.app.beautycam.ui.edit.view.stickers.SvgGroup;
import com.app.beautycam.utils.SettingsApp;
import com.app.camlycore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no catalogue between calls; the only lasting state is what it writes to SettingsApp, so
 * every list it returns is rebuilt from the addGroup methods plus stored keys.
 */
public class StickersFactory {
    /**
     * Used to create SettingsApp and PurchaseManager instances and to read the isProVersion
     * boolean resource in removeUntimedGroup.
     */
    private Context context;

    /**
     * Created once in the constructor and shared by every method. It holds the buy and share
     * booleans, the two global free flags, the upgrade banner model and the after-product list.
     */
    private SettingsApp settings;

    /**
     * getKeyBuy appends the group's system name to this prefix, so renaming a group's system name
     * loses any stored buy flag for it.
     */
    private static final String KEY_STICKER_BUY_PREFIX = "KEY_STICKER_BUY_";
    /**
     * getKeySahre appends a sanitised cover path to this prefix, so changing a group's cover path
     * loses any stored share flag for it.
     */
    private static final String KEY_STICKER_SHARE_PREFIX = "KEY_STICKER_SHARE_";

    /**
     * Builds no stickers here; the catalogue is only created when getStickers is called.
     */
    public StickersFactory(Context context) {
        this.context = context;
        this.settings = new SettingsApp(context);
    }

    /**
     * Returns new SvgGroup objects on every call, so a caller holding an older list does not see
     * unlocks made later through stored keys until it asks again. The order is the getInitStickers
     * order minus any groups that removeUntimedGroup drops.
     */
    public List<SvgGroup> getStickers() {
        List<SvgGroup> stIds = getInitStickers();

        // Either settings flag acts as a global unlock: with it set, every paid group becomes free
        // and every share-locked group is released in the loop below.
        boolean purchase = settings.isAllFree();

        if (settings.isProductsFree()) {
            purchase = true;
        }

        // This one manager serves the whole loop; removeUntimedGroup creates a separate one for
        // its own checks.
        PurchaseManager purchaseManager = new PurchaseManager(context);

        for (SvgGroup model : stIds) {
            // Groups built as free skip this block. This also keeps getKeyBuy from running on the
            // three groups with a null system name, because each of those is built as free.
            if (!model.isFree()) {
                // A true value stored under this key by onStickerByed unlocks the group even when
                // PurchaseManager has no record of that product.
                String key = getKeyBuy(model);
                boolean group = settings.getBoolean(key, false);
                boolean isPurchased = purchaseManager.isPurchased(model.getSystemName());
                // Any one of the three sources is enough. The free flag is only ever raised here
                // and never lowered, so a group built as free always stays free.
                if (group || purchase || isPurchased) {
                    model.setFree(true);
                }
            }

            // This check runs whether or not the block above unlocked the group, and it changes
            // only forShare; the free flag of such a group comes from the block above.
            if (model.isForShare()) {
                // The key is derived from the cover path, so for cover svg/pack-1/1.svg it is
                // KEY_STICKER_SHARE_svg_pack-1_1_svg, the same key onStickerShared writes.
                String key = getKeySahre(model);
                boolean group = settings.getBoolean(key, false);

                boolean isPurchased = purchaseManager.isPurchased(model.getSystemName());

                // Nothing follows the share block in the loop body, so this continue's only effect
                // is to skip clearing forShare and leave the group share-locked.
                if (!group && !purchase && !isPurchased) {
                    continue;
                }
                // Reached only when the stored share key, the global flag or a purchase of the
                // group's system name is true.
                model.setForShare(false);
            }
        }

        // Filtering runs after unlocking, so a removed group is dropped however it was unlocked.
        // The list is modified in place, and the same object is returned.
        removeUntimedGroup(stIds);

        return stIds;
    }

    /**
     * Requires a non-null group with a non-empty system name; otherwise nothing is changed or
     * stored. The flag is set on the passed object for immediate use and persisted, so the next
     * getStickers call unlocks the newly built group with the same system name.
     */
    public void onStickerByed(SvgGroup group) {
        if (group != null && !TextUtils.isEmpty(group.getSystemName())) {
            group.setFree(true);
            String key = getKeyBuy(group);
            // Because the key depends only on the system name, every group sharing that name is
            // unlocked by this one write.
            settings.setBoolean(key, true);
        }
    }

    /**
     * Only null is rejected here; the system name is not checked, but getKeySahre needs a non-null
     * cover. The passed object becomes free and share-unlocked at once. On later getStickers calls
     * the stored key only clears forShare, while free comes from the buy key, the global flags or
     * a purchase.
     */
    public void onStickerShared(SvgGroup group) {
        if (group != null) {
            group.setFree(true);
            group.setForShare(false);
            String key = getKeySahre(group);
            settings.setBoolean(key, true);
        }
    }

    /**
     * Free group with no system name: 21 SVG items in 3 columns, with its first item as the cover.
     * With a null name it never matches a buy key, a purchase or an after-product entry.
     */
    private void addGroup1(List<SvgGroup> stIds) {
        SvgGroup svgGroup1 = new SvgGroup();
        // 16777215 is 0x00FFFFFF: as an Android color int it has the white RGB channels with zero
        // alpha, unlike Color.WHITE (0xFFFFFFFF) used by most other groups. The same value appears
        // in groups 8, 10 and 13.
        svgGroup1.setColor(16777215);
        svgGroup1.setColumnsCount(3);
        svgGroup1.setForShare(false);
        svgGroup1.setFree(true);
        // Every addGroup method passes null here, so no group in this catalogue carries a price.
        svgGroup1.setPrice(null);
        svgGroup1.setSystemName(null);
        // Besides being shown as the group's cover, this path is the input to getKeySahre, so it
        // must stay non-null and stable for stored share flags to keep matching.
        svgGroup1.setCover("svg/pack-1/1.svg");
        svgGroup1.addItem("svg/pack-1/1.svg");
        svgGroup1.addItem("svg/pack-1/2.svg");
        svgGroup1.addItem("svg/pack-1/3.svg");
        svgGroup1.addItem("svg/pack-1/4.svg");
        svgGroup1.addItem("svg/pack-1/5.svg");
        svgGroup1.addItem("svg/pack-1/6.svg");
        svgGroup1.addItem("svg/pack-1/7.svg");
        svgGroup1.addItem("svg/pack-1/8.svg");
        svgGroup1.addItem("svg/pack-1/9.svg");
        svgGroup1.addItem("svg/pack-1/10.svg");
        svgGroup1.addItem("svg/pack-1/11.svg");
        svgGroup1.addItem("svg/pack-1/12.svg");
        svgGroup1.addItem("svg/pack-1/13.svg");
        svgGroup1.addItem("svg/pack-1/14.svg");
        svgGroup1.addItem("svg/pack-1/15.svg");
        svgGroup1.addItem("svg/pack-1/16.svg");
        svgGroup1.addItem("svg/pack-1/17.svg");
        svgGroup1.addItem("svg/pack-1/18.svg");
        svgGroup1.addItem("svg/pack-1/19.svg");
        svgGroup1.addItem("svg/pack-1/20.svg");
        svgGroup1.addItem("svg/pack-1/21.svg");
        stIds.add(svgGroup1);
    }

    /**
     * Paid group named stickers_pack_hipster1 with 51 SVG items. It is the only group given
     * Color.BLACK, and getInitStickers adds it last.
     */
    private void addGroup2(List<SvgGroup> stIds) {
        SvgGroup svgGroup2 = new SvgGroup();
        svgGroup2.setColor(Color.BLACK);
        svgGroup2.setColumnsCount(3);
        svgGroup2.setForShare(false);
        svgGroup2.setFree(false);
        svgGroup2.setPrice(null);
        svgGroup2.setSystemName("stickers_pack_hipster1");
        // The cover is item 16, not the first. In every group of this factory the cover path also
        // appears in that group's item list.
        svgGroup2.setCover("svg/pack-2/16.svg");
        svgGroup2.addItem("svg/pack-2/1.svg");
        svgGroup2.addItem("svg/pack-2/2.svg");
        svgGroup2.addItem("svg/pack-2/3.svg");
        svgGroup2.addItem("svg/pack-2/4.svg");
        svgGroup2.addItem("svg/pack-2/5.svg");
        svgGroup2.addItem("svg/pack-2/6.svg");
        svgGroup2.addItem("svg/pack-2/7.svg");
        svgGroup2.addItem("svg/pack-2/8.svg");
        svgGroup2.addItem("svg/pack-2/9.svg");
        svgGroup2.addItem("svg/pack-2/10.svg");
        svgGroup2.addItem("svg/pack-2/11.svg");
        svgGroup2.addItem("svg/pack-2/12.svg");
        svgGroup2.addItem("svg/pack-2/13.svg");
        svgGroup2.addItem("svg/pack-2/14.svg");
        svgGroup2.addItem("svg/pack-2/15.svg");
        svgGroup2.addItem("svg/pack-2/16.svg");
        svgGroup2.addItem("svg/pack-2/17.svg");
        svgGroup2.addItem("svg/pack-2/18.svg");
        svgGroup2.addItem("svg/pack-2/19.svg");
        svgGroup2.addItem("svg/pack-2/20.svg");
        svgGroup2.addItem("svg/pack-2/21.svg");
        svgGroup2.addItem("svg/pack-2/22.svg");
        svgGroup2.addItem("svg/pack-2/23.svg");
        svgGroup2.addItem("svg/pack-2/24.svg");
        svgGroup2.addItem("svg/pack-2/25.svg");
        svgGroup2.addItem("svg/pack-2/26.svg");
        svgGroup2.addItem("svg/pack-2/27.svg");
        svgGroup2.addItem("svg/pack-2/28.svg");
        svgGroup2.addItem("svg/pack-2/29.svg");
        svgGroup2.addItem("svg/pack-2/30.svg");
        svgGroup2.addItem("svg/pack-2/31.svg");
        svgGroup2.addItem("svg/pack-2/32.svg");
        svgGroup2.addItem("svg/pack-2/33.svg");
        svgGroup2.addItem("svg/pack-2/34.svg");
        svgGroup2.addItem("svg/pack-2/35.svg");
        svgGroup2.addItem("svg/pack-2/36.svg");
        svgGroup2.addItem("svg/pack-2/37.svg");
        svgGroup2.addItem("svg/pack-2/38.svg");
        svgGroup2.addItem("svg/pack-2/39.svg");
        svgGroup2.addItem("svg/pack-2/40.svg");
        svgGroup2.addItem("svg/pack-2/41.svg");
        svgGroup2.addItem("svg/pack-2/42.svg");
        svgGroup2.addItem("svg/pack-2/43.svg");
        svgGroup2.addItem("svg/pack-2/44.svg");
        svgGroup2.addItem("svg/pack-2/45.svg");
        svgGroup2.addItem("svg/pack-2/46.svg");
        svgGroup2.addItem("svg/pack-2/47.svg");
        svgGroup2.addItem("svg/pack-2/48.svg");
        svgGroup2.addItem("svg/pack-2/49.svg");
        svgGroup2.addItem("svg/pack-2/50.svg");
        svgGroup2.addItem("svg/pack-2/51.svg");

        stIds.add(svgGroup2);
    }

    /**
     * Paid group stickers_pack_hipster2 with 39 SVG items and item 20 as cover. It unlocks only
     * through its buy key, a purchase of that name or a global free flag.
     */
    private void addGroup3(List<SvgGroup> stIds) {
        SvgGroup svgGroup333 = new SvgGroup();
        svgGroup333.setColor(Color.WHITE);
        svgGroup333.setColumnsCount(3);
        svgGroup333.setForShare(false);
        svgGroup333.setFree(false);
        svgGroup333.setPrice(null);
        svgGroup333.setSystemName("stickers_pack_hipster2");
        svgGroup333.setCover("svg/pack-3/20.svg");
        svgGroup333.addItem("svg/pack-3/1.svg");
        svgGroup333.addItem("svg/pack-3/2.svg");
        svgGroup333.addItem("svg/pack-3/3.svg");
        svgGroup333.addItem("svg/pack-3/4.svg");
        svgGroup333.addItem("svg/pack-3/5.svg");
        svgGroup333.addItem("svg/pack-3/6.svg");
        svgGroup333.addItem("svg/pack-3/7.svg");
        svgGroup333.addItem("svg/pack-3/8.svg");
        svgGroup333.addItem("svg/pack-3/9.svg");
        svgGroup333.addItem("svg/pack-3/10.svg");
        svgGroup333.addItem("svg/pack-3/11.svg");
        svgGroup333.addItem("svg/pack-3/12.svg");
        svgGroup333.addItem("svg/pack-3/13.svg");
        svgGroup333.addItem("svg/pack-3/14.svg");
        svgGroup333.addItem("svg/pack-3/15.svg");
        svgGroup333.addItem("svg/pack-3/16.svg");
        svgGroup333.addItem("svg/pack-3/17.svg");
        svgGroup333.addItem("svg/pack-3/18.svg");
        svgGroup333.addItem("svg/pack-3/19.svg");
        svgGroup333.addItem("svg/pack-3/20.svg");
        svgGroup333.addItem("svg/pack-3/21.svg");
        svgGroup333.addItem("svg/pack-3/22.svg");
        svgGroup333.addItem("svg/pack-3/23.svg");
        svgGroup333.addItem("svg/pack-3/24.svg");
        svgGroup333.addItem("svg/pack-3/25.svg");
        svgGroup333.addItem("svg/pack-3/26.svg");
        svgGroup333.addItem("svg/pack-3/27.svg");
        svgGroup333.addItem("svg/pack-3/28.svg");
        svgGroup333.addItem("svg/pack-3/29.svg");
        svgGroup333.addItem("svg/pack-3/30.svg");
        svgGroup333.addItem("svg/pack-3/31.svg");
        svgGroup333.addItem("svg/pack-3/32.svg");
        svgGroup333.addItem("svg/pack-3/33.svg");
        svgGroup333.addItem("svg/pack-3/34.svg");
        svgGroup333.addItem("svg/pack-3/35.svg");
        svgGroup333.addItem("svg/pack-3/36.svg");
        svgGroup333.addItem("svg/pack-3/37.svg");
        svgGroup333.addItem("svg/pack-3/38.svg");
        svgGroup333.addItem("svg/pack-3/39.svg");

        stIds.add(svgGroup333);
    }

    /**
     * Paid group stickers_pack_love with 21 SVG items and its first item as cover; its buy key is
     * KEY_STICKER_BUY_stickers_pack_love.
     */
    private void addGroup4(List<SvgGroup> stIds) {
        SvgGroup svgGroup4 = new SvgGroup();
        svgGroup4.setColor(Color.WHITE);
        svgGroup4.setColumnsCount(3);
        svgGroup4.setForShare(false);
        svgGroup4.setFree(false);
        svgGroup4.setPrice(null);
        svgGroup4.setSystemName("stickers_pack_love");
        svgGroup4.setCover("svg/pack-4/1.svg");
        svgGroup4.addItem("svg/pack-4/1.svg");
        svgGroup4.addItem("svg/pack-4/2.svg");
        svgGroup4.addItem("svg/pack-4/3.svg");
        svgGroup4.addItem("svg/pack-4/4.svg");
        svgGroup4.addItem("svg/pack-4/5.svg");
        svgGroup4.addItem("svg/pack-4/6.svg");
        svgGroup4.addItem("svg/pack-4/7.svg");
        svgGroup4.addItem("svg/pack-4/8.svg");
        svgGroup4.addItem("svg/pack-4/9.svg");
        svgGroup4.addItem("svg/pack-4/10.svg");
        svgGroup4.addItem("svg/pack-4/11.svg");
        svgGroup4.addItem("svg/pack-4/12.svg");
        svgGroup4.addItem("svg/pack-4/13.svg");
        svgGroup4.addItem("svg/pack-4/14.svg");
        svgGroup4.addItem("svg/pack-4/15.svg");
        svgGroup4.addItem("svg/pack-4/16.svg");
        svgGroup4.addItem("svg/pack-4/17.svg");
        svgGroup4.addItem("svg/pack-4/18.svg");
        svgGroup4.addItem("svg/pack-4/19.svg");
        svgGroup4.addItem("svg/pack-4/20.svg");
        svgGroup4.addItem("svg/pack-4/21.svg");

        stIds.add(svgGroup4);
    }

    /**
     * Built as free even though it has a system name, so getStickers never looks up a buy key or
     * purchase for it. The name still counts in removeUntimedGroup, where a matching after-product
     * entry can remove it. It holds 27 items, with item 24 as cover.
     */
    private void addGroup5(List<SvgGroup> stIds) {
        SvgGroup svgGroup555 = new SvgGroup();
        svgGroup555.setColor(Color.WHITE);
        svgGroup555.setColumnsCount(3);
        svgGroup555.setForShare(false);
        svgGroup555.setFree(true);
        svgGroup555.setPrice(null);
        svgGroup555.setSystemName("stickers_pack_speech");
        svgGroup555.setCover("svg/pack-5/24.svg");
        svgGroup555.addItem("svg/pack-5/1.svg");
        svgGroup555.addItem("svg/pack-5/2.svg");
        svgGroup555.addItem("svg/pack-5/3.svg");
        svgGroup555.addItem("svg/pack-5/4.svg");
        svgGroup555.addItem("svg/pack-5/5.svg");
        svgGroup555.addItem("svg/pack-5/6.svg");
        svgGroup555.addItem("svg/pack-5/7.svg");
        svgGroup555.addItem("svg/pack-5/8.svg");
        svgGroup555.addItem("svg/pack-5/9.svg");
        svgGroup555.addItem("svg/pack-5/10.svg");
        svgGroup555.addItem("svg/pack-5/11.svg");
        svgGroup555.addItem("svg/pack-5/12.svg");
        svgGroup555.addItem("svg/pack-5/13.svg");
        svgGroup555.addItem("svg/pack-5/14.svg");
        svgGroup555.addItem("svg/pack-5/15.svg");
        svgGroup555.addItem("svg/pack-5/16.svg");
        svgGroup555.addItem("svg/pack-5/17.svg");
        svgGroup555.addItem("svg/pack-5/18.svg");
        svgGroup555.addItem("svg/pack-5/19.svg");
        svgGroup555.addItem("svg/pack-5/20.svg");
        svgGroup555.addItem("svg/pack-5/21.svg");
        svgGroup555.addItem("svg/pack-5/22.svg");
        svgGroup555.addItem("svg/pack-5/23.svg");
        svgGroup555.addItem("svg/pack-5/24.svg");
        svgGroup555.addItem("svg/pack-5/25.svg");
        svgGroup555.addItem("svg/pack-5/26.svg");
        svgGroup555.addItem("svg/pack-5/27.svg");

        stIds.add(svgGroup555);
    }

    /**
     * Paid group stickers_pack_lovestory with 21 SVG items and its first item as cover.
     */
    private void addGroup6(List<SvgGroup> stIds) {
        SvgGroup svgGroup6 = new SvgGroup();
        svgGroup6.setColor(Color.WHITE);
        svgGroup6.setColumnsCount(3);
        svgGroup6.setForShare(false);
        svgGroup6.setFree(false);
        svgGroup6.setPrice(null);
        svgGroup6.setSystemName("stickers_pack_lovestory");
        svgGroup6.setCover("svg/pack-6/1.svg");
        svgGroup6.addItem("svg/pack-6/1.svg");
        svgGroup6.addItem("svg/pack-6/2.svg");
        svgGroup6.addItem("svg/pack-6/3.svg");
        svgGroup6.addItem("svg/pack-6/4.svg");
        svgGroup6.addItem("svg/pack-6/5.svg");
        svgGroup6.addItem("svg/pack-6/6.svg");
        svgGroup6.addItem("svg/pack-6/7.svg");
        svgGroup6.addItem("svg/pack-6/8.svg");
        svgGroup6.addItem("svg/pack-6/9.svg");
        svgGroup6.addItem("svg/pack-6/10.svg");
        svgGroup6.addItem("svg/pack-6/11.svg");
        svgGroup6.addItem("svg/pack-6/12.svg");
        svgGroup6.addItem("svg/pack-6/13.svg");
        svgGroup6.addItem("svg/pack-6/14.svg");
        svgGroup6.addItem("svg/pack-6/15.svg");
        svgGroup6.addItem("svg/pack-6/16.svg");
        svgGroup6.addItem("svg/pack-6/17.svg");
        svgGroup6.addItem("svg/pack-6/18.svg");
        svgGroup6.addItem("svg/pack-6/19.svg");
        svgGroup6.addItem("svg/pack-6/20.svg");
        svgGroup6.addItem("svg/pack-6/21.svg");

        stIds.add(svgGroup6);
    }

    /**
     * Paid group stickers_pack_forest with 27 SVG items and item 2 as cover.
     */
    private void addGroup7(List<SvgGroup> stIds) {
        SvgGroup svgGroup777 = new SvgGroup();
        svgGroup777.setColor(Color.WHITE);
        svgGroup777.setColumnsCount(3);
        svgGroup777.setForShare(false);
        svgGroup777.setFree(false);
        svgGroup777.setPrice(null);
        svgGroup777.setSystemName("stickers_pack_forest");
        svgGroup777.setCover("svg/pack-7/2.svg");
        svgGroup777.addItem("svg/pack-7/1.svg");
        svgGroup777.addItem("svg/pack-7/2.svg");
        svgGroup777.addItem("svg/pack-7/3.svg");
        svgGroup777.addItem("svg/pack-7/4.svg");
        svgGroup777.addItem("svg/pack-7/5.svg");
        svgGroup777.addItem("svg/pack-7/6.svg");
        svgGroup777.addItem("svg/pack-7/7.svg");
        svgGroup777.addItem("svg/pack-7/8.svg");
        svgGroup777.addItem("svg/pack-7/9.svg");
        svgGroup777.addItem("svg/pack-7/10.svg");
        svgGroup777.addItem("svg/pack-7/11.svg");
        svgGroup777.addItem("svg/pack-7/12.svg");
        svgGroup777.addItem("svg/pack-7/13.svg");
        svgGroup777.addItem("svg/pack-7/14.svg");
        svgGroup777.addItem("svg/pack-7/15.svg");
        svgGroup777.addItem("svg/pack-7/16.svg");
        svgGroup777.addItem("svg/pack-7/17.svg");
        svgGroup777.addItem("svg/pack-7/18.svg");
        svgGroup777.addItem("svg/pack-7/19.svg");
        svgGroup777.addItem("svg/pack-7/20.svg");
        svgGroup777.addItem("svg/pack-7/21.svg");
        svgGroup777.addItem("svg/pack-7/22.svg");
        svgGroup777.addItem("svg/pack-7/23.svg");
        svgGroup777.addItem("svg/pack-7/24.svg");
        svgGroup777.addItem("svg/pack-7/25.svg");
        svgGroup777.addItem("svg/pack-7/26.svg");
        svgGroup777.addItem("svg/pack-7/27.svg");

        stIds.add(svgGroup777);
    }

    /**
     * Free group with no system name: 18 SVG items, item 2 as cover, and the zero-alpha white
     * color value. Like the other unnamed groups, purchase state never affects it.
     */
    private void addGroup8(List<SvgGroup> stIds) {
        SvgGroup svgGroup8 = new SvgGroup();
        svgGroup8.setColor(16777215);
        svgGroup8.setColumnsCount(3);
        svgGroup8.setForShare(false);
        svgGroup8.setFree(true);
        svgGroup8.setPrice(null);
        svgGroup8.setSystemName(null);
        svgGroup8.setCover("svg/pack-8/2.svg");
        svgGroup8.addItem("svg/pack-8/1.svg");
        svgGroup8.addItem("svg/pack-8/2.svg");
        svgGroup8.addItem("svg/pack-8/3.svg");
        svgGroup8.addItem("svg/pack-8/4.svg");
        svgGroup8.addItem("svg/pack-8/5.svg");
        svgGroup8.addItem("svg/pack-8/6.svg");
        svgGroup8.addItem("svg/pack-8/7.svg");
        svgGroup8.addItem("svg/pack-8/8.svg");
        svgGroup8.addItem("svg/pack-8/9.svg");
        svgGroup8.addItem("svg/pack-8/10.svg");
        svgGroup8.addItem("svg/pack-8/11.svg");
        svgGroup8.addItem("svg/pack-8/12.svg");
        svgGroup8.addItem("svg/pack-8/13.svg");
        svgGroup8.addItem("svg/pack-8/14.svg");
        svgGroup8.addItem("svg/pack-8/15.svg");
        svgGroup8.addItem("svg/pack-8/16.svg");
        svgGroup8.addItem("svg/pack-8/17.svg");
        svgGroup8.addItem("svg/pack-8/18.svg");

        stIds.add(svgGroup8);
    }

    /**
     * Free group named stickers_pack_cake with 30 items and item 6 as cover. Since it is free from
     * the start, only removeUntimedGroup can change whether it is returned.
     */
    private void addGroup9(List<SvgGroup> stIds) {
        SvgGroup svgGroup999 = new SvgGroup();
        svgGroup999.setColor(Color.WHITE);
        svgGroup999.setColumnsCount(3);
        svgGroup999.setForShare(false);
        svgGroup999.setFree(true);
        svgGroup999.setPrice(null);
        svgGroup999.setSystemName("stickers_pack_cake");
        svgGroup999.setCover("svg/pack-9/6.svg");
        svgGroup999.addItem("svg/pack-9/1.svg");
        svgGroup999.addItem("svg/pack-9/2.svg");
        svgGroup999.addItem("svg/pack-9/3.svg");
        svgGroup999.addItem("svg/pack-9/4.svg");
        svgGroup999.addItem("svg/pack-9/5.svg");
        svgGroup999.addItem("svg/pack-9/6.svg");
        svgGroup999.addItem("svg/pack-9/7.svg");
        svgGroup999.addItem("svg/pack-9/8.svg");
        svgGroup999.addItem("svg/pack-9/9.svg");
        svgGroup999.addItem("svg/pack-9/10.svg");
        svgGroup999.addItem("svg/pack-9/11.svg");
        svgGroup999.addItem("svg/pack-9/12.svg");
        svgGroup999.addItem("svg/pack-9/13.svg");
        svgGroup999.addItem("svg/pack-9/14.svg");
        svgGroup999.addItem("svg/pack-9/15.svg");
        svgGroup999.addItem("svg/pack-9/16.svg");
        svgGroup999.addItem("svg/pack-9/17.svg");
        svgGroup999.addItem("svg/pack-9/18.svg");
        svgGroup999.addItem("svg/pack-9/19.svg");
        svgGroup999.addItem("svg/pack-9/20.svg");
        svgGroup999.addItem("svg/pack-9/21.svg");
        svgGroup999.addItem("svg/pack-9/22.svg");
        svgGroup999.addItem("svg/pack-9/23.svg");
        svgGroup999.addItem("svg/pack-9/24.svg");
        svgGroup999.addItem("svg/pack-9/25.svg");
        svgGroup999.addItem("svg/pack-9/26.svg");
        svgGroup999.addItem("svg/pack-9/27.svg");
        svgGroup999.addItem("svg/pack-9/28.svg");
        svgGroup999.addItem("svg/pack-9/29.svg");
        svgGroup999.addItem("svg/pack-9/30.svg");

        stIds.add(svgGroup999);
    }

    /**
     * The largest group, with 84 SVG items, and the only one set to 4 columns instead of 3. It is
     * paid, named stickers_pack_decorate, and uses item 13 as its cover.
     */
    private void addGroup10(List<SvgGroup> stIds) {
        SvgGroup svgGroup101010 = new SvgGroup();
        svgGroup101010.setColor(16777215);
        svgGroup101010.setColumnsCount(4);
        svgGroup101010.setForShare(false);
        svgGroup101010.setFree(false);
        svgGroup101010.setPrice(null);
        svgGroup101010.setSystemName("stickers_pack_decorate");
        svgGroup101010.setCover("svg/pack-10/13.svg");
        svgGroup101010.addItem("svg/pack-10/1.svg");
        svgGroup101010.addItem("svg/pack-10/2.svg");
        svgGroup101010.addItem("svg/pack-10/3.svg");
        svgGroup101010.addItem("svg/pack-10/4.svg");
        svgGroup101010.addItem("svg/pack-10/5.svg");
        svgGroup101010.addItem("svg/pack-10/6.svg");
        svgGroup101010.addItem("svg/pack-10/7.svg");
        svgGroup101010.addItem("svg/pack-10/8.svg");
        svgGroup101010.addItem("svg/pack-10/9.svg");
        svgGroup101010.addItem("svg/pack-10/10.svg");
        svgGroup101010.addItem("svg/pack-10/11.svg");
        svgGroup101010.addItem("svg/pack-10/12.svg");
        svgGroup101010.addItem("svg/pack-10/13.svg");
        svgGroup101010.addItem("svg/pack-10/14.svg");
        svgGroup101010.addItem("svg/pack-10/15.svg");
        svgGroup101010.addItem("svg/pack-10/16.svg");
        svgGroup101010.addItem("svg/pack-10/17.svg");
        svgGroup101010.addItem("svg/pack-10/18.svg");
        svgGroup101010.addItem("svg/pack-10/19.svg");
        svgGroup101010.addItem("svg/pack-10/20.svg");
        svgGroup101010.addItem("svg/pack-10/21.svg");
        svgGroup101010.addItem("svg/pack-10/22.svg");
        svgGroup101010.addItem("svg/pack-10/23.svg");
        svgGroup101010.addItem("svg/pack-10/24.svg");
        svgGroup101010.addItem("svg/pack-10/25.svg");
        svgGroup101010.addItem("svg/pack-10/26.svg");
        svgGroup101010.addItem("svg/pack-10/27.svg");
        svgGroup101010.addItem("svg/pack-10/28.svg");
        svgGroup101010.addItem("svg/pack-10/29.svg");
        svgGroup101010.addItem("svg/pack-10/30.svg");
        svgGroup101010.addItem("svg/pack-10/31.svg");
        svgGroup101010.addItem("svg/pack-10/32.svg");
        svgGroup101010.addItem("svg/pack-10/33.svg");
        svgGroup101010.addItem("svg/pack-10/34.svg");
        svgGroup101010.addItem("svg/pack-10/35.svg");
        svgGroup101010.addItem("svg/pack-10/36.svg");
        svgGroup101010.addItem("svg/pack-10/37.svg");
        svgGroup101010.addItem("svg/pack-10/38.svg");
        svgGroup101010.addItem("svg/pack-10/39.svg");
        svgGroup101010.addItem("svg/pack-10/40.svg");
        svgGroup101010.addItem("svg/pack-10/41.svg");
        svgGroup101010.addItem("svg/pack-10/42.svg");
        svgGroup101010.addItem("svg/pack-10/43.svg");
        svgGroup101010.addItem("svg/pack-10/44.svg");
        svgGroup101010.addItem("svg/pack-10/45.svg");
        svgGroup101010.addItem("svg/pack-10/46.svg");
        svgGroup101010.addItem("svg/pack-10/47.svg");
        svgGroup101010.addItem("svg/pack-10/48.svg");
        svgGroup101010.addItem("svg/pack-10/49.svg");
        svgGroup101010.addItem("svg/pack-10/50.svg");
        svgGroup101010.addItem("svg/pack-10/51.svg");
        svgGroup101010.addItem("svg/pack-10/52.svg");
        svgGroup101010.addItem("svg/pack-10/53.svg");
        svgGroup101010.addItem("svg/pack-10/54.svg");
        svgGroup101010.addItem("svg/pack-10/55.svg");
        svgGroup101010.addItem("svg/pack-10/56.svg");
        svgGroup101010.addItem("svg/pack-10/57.svg");
        svgGroup101010.addItem("svg/pack-10/58.svg");
        svgGroup101010.addItem("svg/pack-10/59.svg");
        svgGroup101010.addItem("svg/pack-10/60.svg");
        svgGroup101010.addItem("svg/pack-10/61.svg");
        svgGroup101010.addItem("svg/pack-10/62.svg");
        svgGroup101010.addItem("svg/pack-10/63.svg");
        svgGroup101010.addItem("svg/pack-10/64.svg");
        svgGroup101010.addItem("svg/pack-10/65.svg");
        svgGroup101010.addItem("svg/pack-10/66.svg");
        svgGroup101010.addItem("svg/pack-10/67.svg");
        svgGroup101010.addItem("svg/pack-10/68.svg");
        svgGroup101010.addItem("svg/pack-10/69.svg");
        svgGroup101010.addItem("svg/pack-10/70.svg");
        svgGroup101010.addItem("svg/pack-10/71.svg");
        svgGroup101010.addItem("svg/pack-10/72.svg");
        svgGroup101010.addItem("svg/pack-10/73.svg");
        svgGroup101010.addItem("svg/pack-10/74.svg");
        svgGroup101010.addItem("svg/pack-10/75.svg");
        svgGroup101010.addItem("svg/pack-10/76.svg");
        svgGroup101010.addItem("svg/pack-10/77.svg");
        svgGroup101010.addItem("svg/pack-10/78.svg");
        svgGroup101010.addItem("svg/pack-10/79.svg");
        svgGroup101010.addItem("svg/pack-10/80.svg");
        svgGroup101010.addItem("svg/pack-10/81.svg");
        svgGroup101010.addItem("svg/pack-10/82.svg");
        svgGroup101010.addItem("svg/pack-10/83.svg");
        svgGroup101010.addItem("svg/pack-10/84.svg");

        stIds.add(svgGroup101010);
    }

    /**
     * Paid group stickers_animals. Its 36 items and cover end in .png, although the folder still
     * sits under svg/; every other group uses .svg paths.
     */
    private void addGroup11(List<SvgGroup> stIds) {
        SvgGroup svgGroup11 = new SvgGroup();
        svgGroup11.setColor(Color.WHITE);
        svgGroup11.setColumnsCount(3);
        svgGroup11.setForShare(false);
        svgGroup11.setFree(false);
        svgGroup11.setPrice(null);
        svgGroup11.setSystemName("stickers_animals");
        // The share key built from this cover is KEY_STICKER_SHARE_svg_pack-11-png_10_png: slashes
        // and the dot become underscores, while hyphens stay.
        svgGroup11.setCover("svg/pack-11-png/10.png");
        svgGroup11.addItem("svg/pack-11-png/1.png");
        svgGroup11.addItem("svg/pack-11-png/2.png");
        svgGroup11.addItem("svg/pack-11-png/3.png");
        svgGroup11.addItem("svg/pack-11-png/4.png");
        svgGroup11.addItem("svg/pack-11-png/5.png");
        svgGroup11.addItem("svg/pack-11-png/6.png");
        svgGroup11.addItem("svg/pack-11-png/7.png");
        svgGroup11.addItem("svg/pack-11-png/8.png");
        svgGroup11.addItem("svg/pack-11-png/9.png");
        svgGroup11.addItem("svg/pack-11-png/10.png");
        svgGroup11.addItem("svg/pack-11-png/11.png");
        svgGroup11.addItem("svg/pack-11-png/12.png");
        svgGroup11.addItem("svg/pack-11-png/13.png");
        svgGroup11.addItem("svg/pack-11-png/14.png");
        svgGroup11.addItem("svg/pack-11-png/15.png");
        svgGroup11.addItem("svg/pack-11-png/16.png");
        svgGroup11.addItem("svg/pack-11-png/17.png");
        svgGroup11.addItem("svg/pack-11-png/18.png");
        svgGroup11.addItem("svg/pack-11-png/19.png");
        svgGroup11.addItem("svg/pack-11-png/20.png");
        svgGroup11.addItem("svg/pack-11-png/21.png");
        svgGroup11.addItem("svg/pack-11-png/22.png");
        svgGroup11.addItem("svg/pack-11-png/23.png");
        svgGroup11.addItem("svg/pack-11-png/24.png");
        svgGroup11.addItem("svg/pack-11-png/25.png");
        svgGroup11.addItem("svg/pack-11-png/26.png");
        svgGroup11.addItem("svg/pack-11-png/27.png");
        svgGroup11.addItem("svg/pack-11-png/28.png");
        svgGroup11.addItem("svg/pack-11-png/29.png");
        svgGroup11.addItem("svg/pack-11-png/30.png");
        svgGroup11.addItem("svg/pack-11-png/31.png");
        svgGroup11.addItem("svg/pack-11-png/32.png");
        svgGroup11.addItem("svg/pack-11-png/33.png");
        svgGroup11.addItem("svg/pack-11-png/34.png");
        svgGroup11.addItem("svg/pack-11-png/35.png");
        svgGroup11.addItem("svg/pack-11-png/36.png");

        stIds.add(svgGroup11);
    }

    /**
     * Free group with no system name: 54 SVG items with item 6 as cover.
     */
    private void addGroup12(List<SvgGroup> stIds) {
        SvgGroup svgGroup12 = new SvgGroup();
        svgGroup12.setColor(Color.WHITE);
        svgGroup12.setColumnsCount(3);
        svgGroup12.setForShare(false);
        svgGroup12.setFree(true);
        svgGroup12.setPrice(null);
        svgGroup12.setSystemName(null);
        svgGroup12.setCover("svg/pack-12/6.svg");
        svgGroup12.addItem("svg/pack-12/1.svg");
        svgGroup12.addItem("svg/pack-12/2.svg");
        svgGroup12.addItem("svg/pack-12/3.svg");
        svgGroup12.addItem("svg/pack-12/4.svg");
        svgGroup12.addItem("svg/pack-12/5.svg");
        svgGroup12.addItem("svg/pack-12/6.svg");
        svgGroup12.addItem("svg/pack-12/7.svg");
        svgGroup12.addItem("svg/pack-12/8.svg");
        svgGroup12.addItem("svg/pack-12/9.svg");
        svgGroup12.addItem("svg/pack-12/10.svg");
        svgGroup12.addItem("svg/pack-12/11.svg");
        svgGroup12.addItem("svg/pack-12/12.svg");
        svgGroup12.addItem("svg/pack-12/13.svg");
        svgGroup12.addItem("svg/pack-12/14.svg");
        svgGroup12.addItem("svg/pack-12/15.svg");
        svgGroup12.addItem("svg/pack-12/16.svg");
        svgGroup12.addItem("svg/pack-12/17.svg");
        svgGroup12.addItem("svg/pack-12/18.svg");
        svgGroup12.addItem("svg/pack-12/19.svg");
        svgGroup12.addItem("svg/pack-12/20.svg");
        svgGroup12.addItem("svg/pack-12/21.svg");
        svgGroup12.addItem("svg/pack-12/22.svg");
        svgGroup12.addItem("svg/pack-12/23.svg");
        svgGroup12.addItem("svg/pack-12/24.svg");
        svgGroup12.addItem("svg/pack-12/25.svg");
        svgGroup12.addItem("svg/pack-12/26.svg");
        svgGroup12.addItem("svg/pack-12/27.svg");
        svgGroup12.addItem("svg/pack-12/28.svg");
        svgGroup12.addItem("svg/pack-12/29.svg");
        svgGroup12.addItem("svg/pack-12/30.svg");
        svgGroup12.addItem("svg/pack-12/31.svg");
        svgGroup12.addItem("svg/pack-12/32.svg");
        svgGroup12.addItem("svg/pack-12/33.svg");
        svgGroup12.addItem("svg/pack-12/34.svg");
        svgGroup12.addItem("svg/pack-12/35.svg");
        svgGroup12.addItem("svg/pack-12/36.svg");
        svgGroup12.addItem("svg/pack-12/37.svg");
        svgGroup12.addItem("svg/pack-12/38.svg");
        svgGroup12.addItem("svg/pack-12/39.svg");
        svgGroup12.addItem("svg/pack-12/40.svg");
        svgGroup12.addItem("svg/pack-12/41.svg");
        svgGroup12.addItem("svg/pack-12/42.svg");
        svgGroup12.addItem("svg/pack-12/43.svg");
        svgGroup12.addItem("svg/pack-12/44.svg");
        svgGroup12.addItem("svg/pack-12/45.svg");
        svgGroup12.addItem("svg/pack-12/46.svg");
        svgGroup12.addItem("svg/pack-12/47.svg");
        svgGroup12.addItem("svg/pack-12/48.svg");
        svgGroup12.addItem("svg/pack-12/49.svg");
        svgGroup12.addItem("svg/pack-12/50.svg");
        svgGroup12.addItem("svg/pack-12/51.svg");
        svgGroup12.addItem("svg/pack-12/52.svg");
        svgGroup12.addItem("svg/pack-12/53.svg");
        svgGroup12.addItem("svg/pack-12/54.svg");

        stIds.add(svgGroup12);
    }

    /**
     * Paid group stickers_kiss with 39 SVG items and item 7 as cover, drawn with the zero-alpha
     * white color value.
     */
    private void addGroup13(List<SvgGroup> stIds) {
        SvgGroup svgGroup13 = new SvgGroup();
        svgGroup13.setColor(16777215);
        svgGroup13.setColumnsCount(3);
        svgGroup13.setForShare(false);
        svgGroup13.setFree(false);
        svgGroup13.setPrice(null);
        svgGroup13.setSystemName("stickers_kiss");
        svgGroup13.setCover("svg/pack-13/7.svg");
        svgGroup13.addItem("svg/pack-13/1.svg");
        svgGroup13.addItem("svg/pack-13/2.svg");
        svgGroup13.addItem("svg/pack-13/3.svg");
        svgGroup13.addItem("svg/pack-13/4.svg");
        svgGroup13.addItem("svg/pack-13/5.svg");
        svgGroup13.addItem("svg/pack-13/6.svg");
        svgGroup13.addItem("svg/pack-13/7.svg");
        svgGroup13.addItem("svg/pack-13/8.svg");
        svgGroup13.addItem("svg/pack-13/9.svg");
        svgGroup13.addItem("svg/pack-13/10.svg");
        svgGroup13.addItem("svg/pack-13/11.svg");
        svgGroup13.addItem("svg/pack-13/12.svg");
        svgGroup13.addItem("svg/pack-13/13.svg");
        svgGroup13.addItem("svg/pack-13/14.svg");
        svgGroup13.addItem("svg/pack-13/15.svg");
        svgGroup13.addItem("svg/pack-13/16.svg");
        svgGroup13.addItem("svg/pack-13/17.svg");
        svgGroup13.addItem("svg/pack-13/18.svg");
        svgGroup13.addItem("svg/pack-13/19.svg");
        svgGroup13.addItem("svg/pack-13/20.svg");
        svgGroup13.addItem("svg/pack-13/21.svg");
        svgGroup13.addItem("svg/pack-13/22.svg");
        svgGroup13.addItem("svg/pack-13/23.svg");
        svgGroup13.addItem("svg/pack-13/24.svg");
        svgGroup13.addItem("svg/pack-13/25.svg");
        svgGroup13.addItem("svg/pack-13/26.svg");
        svgGroup13.addItem("svg/pack-13/27.svg");
        svgGroup13.addItem("svg/pack-13/28.svg");
        svgGroup13.addItem("svg/pack-13/29.svg");
        svgGroup13.addItem("svg/pack-13/30.svg");
        svgGroup13.addItem("svg/pack-13/31.svg");
        svgGroup13.addItem("svg/pack-13/32.svg");
        svgGroup13.addItem("svg/pack-13/33.svg");
        svgGroup13.addItem("svg/pack-13/34.svg");
        svgGroup13.addItem("svg/pack-13/35.svg");
        svgGroup13.addItem("svg/pack-13/36.svg");
        svgGroup13.addItem("svg/pack-13/37.svg");
        svgGroup13.addItem("svg/pack-13/38.svg");
        svgGroup13.addItem("svg/pack-13/39.svg");

        stIds.add(svgGroup13);
    }

    /**
     * Free group named stickers_baby with 33 items and item 17 as cover. As with the cake and
     * speech groups, its name matters only for after-product matching.
     */
    private void addGroup14(List<SvgGroup> stIds) {
        SvgGroup svgGroup14 = new SvgGroup();
        svgGroup14.setColor(Color.WHITE);
        svgGroup14.setColumnsCount(3);
        svgGroup14.setForShare(false);
        svgGroup14.setFree(true);
        svgGroup14.setPrice(null);
        svgGroup14.setSystemName("stickers_baby");
        svgGroup14.setCover("svg/pack-14/17.svg");
        svgGroup14.addItem("svg/pack-14/1.svg");
        svgGroup14.addItem("svg/pack-14/2.svg");
        svgGroup14.addItem("svg/pack-14/3.svg");
        svgGroup14.addItem("svg/pack-14/4.svg");
        svgGroup14.addItem("svg/pack-14/5.svg");
        svgGroup14.addItem("svg/pack-14/6.svg");
        svgGroup14.addItem("svg/pack-14/7.svg");
        svgGroup14.addItem("svg/pack-14/8.svg");
        svgGroup14.addItem("svg/pack-14/9.svg");
        svgGroup14.addItem("svg/pack-14/10.svg");
        svgGroup14.addItem("svg/pack-14/11.svg");
        svgGroup14.addItem("svg/pack-14/12.svg");
        svgGroup14.addItem("svg/pack-14/13.svg");
        svgGroup14.addItem("svg/pack-14/14.svg");
        svgGroup14.addItem("svg/pack-14/15.svg");
        svgGroup14.addItem("svg/pack-14/16.svg");
        svgGroup14.addItem("svg/pack-14/17.svg");
        svgGroup14.addItem("svg/pack-14/18.svg");
        svgGroup14.addItem("svg/pack-14/19.svg");
        svgGroup14.addItem("svg/pack-14/20.svg");
        svgGroup14.addItem("svg/pack-14/21.svg");
        svgGroup14.addItem("svg/pack-14/22.svg");
        svgGroup14.addItem("svg/pack-14/23.svg");
        svgGroup14.addItem("svg/pack-14/24.svg");
        svgGroup14.addItem("svg/pack-14/25.svg");
        svgGroup14.addItem("svg/pack-14/26.svg");
        svgGroup14.addItem("svg/pack-14/27.svg");
        svgGroup14.addItem("svg/pack-14/28.svg");
        svgGroup14.addItem("svg/pack-14/29.svg");
        svgGroup14.addItem("svg/pack-14/30.svg");
        svgGroup14.addItem("svg/pack-14/31.svg");
        svgGroup14.addItem("svg/pack-14/32.svg");
        svgGroup14.addItem("svg/pack-14/33.svg");

        stIds.add(svgGroup14);
    }

    /**
     * Builds brand-new SvgGroup objects on every call, so flags changed on earlier lists never
     * carry over except through stored settings.
     */
    private final List<SvgGroup> getInitStickers() {
        final List<SvgGroup> stIds = new ArrayList<>();

        // The call order sets the list order, and the addGroup numbers do not match positions. The
        // six free groups come first, then the eight paid ones, ending with hipster2 and hipster1.
        addGroup1(stIds);
        addGroup8(stIds);
        addGroup14(stIds);
        addGroup9(stIds);
        addGroup5(stIds);
        addGroup12(stIds);
        addGroup6(stIds);
        addGroup7(stIds);
        addGroup13(stIds);
        addGroup11(stIds);
        addGroup4(stIds);
        addGroup10(stIds);
        addGroup3(stIds);
        addGroup2(stIds);

        return stIds;
    }

    /**
     * Concatenates the prefix with the system name, so stickers_kiss gives
     * KEY_STICKER_BUY_stickers_kiss. With a null name, Java concatenation would give
     * KEY_STICKER_BUY_null; onStickerByed avoids that by checking the name first.
     */
    private String getKeyBuy(SvgGroup group) {
        final String key = KEY_STICKER_BUY_PREFIX + group.getSystemName();
        return key;
    }

    private String getKeySahre(SvgGroup group) {
        // Both replaceAll calls take regular expressions, so the dot is escaped; a bare dot would
        // match every character and turn the whole path into underscores. A null cover throws
        // NullPointerException here. Paths that differ only by a slash versus a dot map to the
        // same key.
        final String key = KEY_STICKER_SHARE_PREFIX + group.getCover()
                .replaceAll("/", "_").replaceAll("\\.", "_");
        return key;
    }

    // Hides groups whose product appeared after the upgrade purchase date.
    private void removeUntimedGroup(List<SvgGroup> stIds) {
        // When the isProVersion resource is true, the whole filter is skipped and every group is
        // returned.
        if (!context.getResources().getBoolean(R.bool.isProVersion)) {
            UpgradeBannerModel data = settings.getUpgradeBannerModel();
            // With no upgrade banner model, or a null or empty after-product list, nothing is
            // removed.
            if (null != data) {
                List<Config.AfterProduct> afterProductList = settings.getAfterProducts();
                if (null != afterProductList && afterProductList.size() > 0) {
                    PurchaseManager purchaseManager = new PurchaseManager(context);

                    // The purchase dates of the two banner products are the two cutoffs. They are
                    // compared directly with after-product fromDate values below, so both must use
                    // the same time unit.
                    long orangeBannerDate
                            = purchaseManager.getPurchaseDate(data.getProduct_id());
                    long blackBannerDate
                            = purchaseManager.getPurchaseDate(data.getProduct_sale_id());
                    // A cutoff is used only if its own product is purchased; if neither is, the
                    // loop never runs.
                    boolean canRemoveOrangeProducts
                            = purchaseManager.isPurchased(data.getProduct_id());
                    boolean canRemoveBlackProducts
                            = purchaseManager.isPurchased(data.getProduct_sale_id());

                    if (canRemoveOrangeProducts || canRemoveBlackProducts) {
                        // Uses an index loop rather than an iterator because groups are removed
                        // during the walk; each removal is paired with the index step-back below.
                        for (int i = 0; i < stIds.size(); i++) {
                            SvgGroup group = stIds.get(i);
                            if (null != group) {
                                // Stays 0 when no after-product entry has this group's system
                                // name, which includes every group with a null name. Such a group
                                // is removed only if an active cutoff date is below zero.
                                long afterProductDate = 0;
                                // The loop does not break on a match, so if several entries share
                                // a name, the last one's fromDate is used.
                                for (Config.AfterProduct afterProduct : afterProductList) {
                                    if (afterProduct != null) {
                                        String afterProductId = afterProduct.getSystemName();
                                        // The empty check skips entries without a name, so they
                                        // never match anything, not even the groups whose name is
                                        // null.
                                        if (!TextUtils.isEmpty(afterProductId)
                                                && afterProductId.equals(group.getSystemName())) {
                                            afterProductDate = afterProduct.getFromDate();
                                        }
                                    }
                                }
                                // Example: the main product is purchased on date 1000 and the
                                // stickers_pack_forest entry has fromDate 1500; since 1500 > 1000,
                                // the group is removed. With fromDate 800 it stays, unless the
                                // sale product is purchased with a date below 800. The sale cutoff
                                // is consulted only when this test fails.
                                if (canRemoveOrangeProducts && afterProductDate > orangeBannerDate) {
                                    stIds.remove(i);
                                    // Stepping back one index makes the next pass check the
                                    // element that shifted into slot i. For example, removing
                                    // index 2 of five groups sets i to 1, the loop raises it to 2,
                                    // and the former index 3 is checked.
                                    i--;
                                } else if (canRemoveBlackProducts
                                        && afterProductDate > blackBannerDate) {
                                    // Same removal and index step-back as above, with the sale
                                    // product's purchase date as the cutoff.
                                    stIds.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
