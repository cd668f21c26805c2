package com.app.beautycam.storage.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class FilterTest {

    /** Only a quarter-turned layer flips on the other axis; the layers after it keep the asked one. */
    @Test
    public void flipSwapsTheAxisOnlyForAQuarterTurnedLayer() {
        Filter filter = new Gson().fromJson("{\"effects\":[{\"rotatable\":true,\"layerRotation\":\"ROTATION_90\"},"
                + "{\"rotatable\":true}]}", Filter.class);
        filter.flipLayers(true);

        Effect turned = filter.getEffects().get(0);
        assertFalse(turned.isLayerFlipHorizontal());
        assertFalse(turned.isLayerFlipVertical());
        Effect plain = filter.getEffects().get(1);
        assertTrue(plain.isLayerFlipHorizontal());
        assertTrue(plain.isLayerFlipVertical());
    }
}
