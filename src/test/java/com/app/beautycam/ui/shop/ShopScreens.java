package com.app.beautycam.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.beautycam.AppTestCase;
import com.app.beautycam.ui.HomeActivity;
import com.app.camlycore.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Test helper of the shop tests: the shop opened from the home screen, its rows, and a row's details. */
public final class ShopScreens {

    private ShopScreens() {
    }

    /** Taps the home screen's shop button and starts the activity it asks for. */
    public static ShopActivity openShop() {
        HomeActivity home = AppTestCase.startHome();
        home.findViewById(R.id.shop).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    /** The shop with the server's list shown. */
    public static ShopActivity openLoadedShop() {
        final ShopActivity shop = openShop();
        final GridView grid = shop.findViewById(R.id.list);
        assertTrue(AppTestCase.idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() > 0, 20000));
        return shop;
    }

    /** The row view the grid shows for the item of that name. */
    public static View row(ShopActivity shop, String name) {
        GridView grid = shop.findViewById(R.id.list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((ShopItemModel) grid.getAdapter().getItem(i)).getName())) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row and starts the details screen it asks for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openDetails(ShopActivity shop, String name) {
        row(shop, name).performClick();
        Intent intent = Shadows.shadowOf(shop).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
