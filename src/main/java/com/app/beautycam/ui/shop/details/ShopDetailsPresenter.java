/*
 * Declares an empty presenter class with no fields or methods yet.
 */
package com.app.beautycam.ui.shop.details;

public class ShopDetailsPresenter {
}
