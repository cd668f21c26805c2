package huhu.cat.meo;

/**
 * Second R class that the app's code imports. Its field names do not say what they hold: each
 * field is the id of this app's resource (com.app.camlycore.R) of the type that its callers need.
 * id: strings (texts, dialog titles and buttons, toasts), attr: drawables, color: anims,
 * layout: the colour dialogs' theme, style: the text editor's font string-arrays.
 */
public final class R {

	public static final class id {
		// about screen and support mail
		public static final int checkbox = com.app.camlycore.R.string.about_mail_body;
		public static final int chronometer = com.app.camlycore.R.string.support_email;
		public static final int collapseActionView = com.app.camlycore.R.string.about_mail_subject;
		public static final int com_facebook_body_frame = com.app.camlycore.R.string.about_version;
		public static final int com_facebook_button_xout = com.app.camlycore.R.string.about_web_url;
		// picking a photo, store page
		public static final int spread = com.app.camlycore.R.string.photo_not_received;
		public static final int com_facebook_tooltip_bubble_view_text_body = com.app.camlycore.R.string.photo_not_received;
		public static final int src_atop = com.app.camlycore.R.string.photo_not_selected;
		public static final int customPanel = com.app.camlycore.R.string.photo_not_selected;
		public static final int spacer = com.app.camlycore.R.string.market_not_found;
		// shop notice: backgrounds, stickers, filters
		public static final int com_facebook_tooltip_bubble_view_bottom_pointer = com.app.camlycore.R.string.shop_share_prompt;
		public static final int notification_background = com.app.camlycore.R.string.shop_share_prompt;
		public static final int image = com.app.camlycore.R.string.shop_share_prompt;
		public static final int com_facebook_smart_instructions_or = com.app.camlycore.R.string.shop_share_button;
		public static final int normal = com.app.camlycore.R.string.shop_share_button;
		public static final int ifRoom = com.app.camlycore.R.string.shop_share_button;
		public static final int com_facebook_smart_instructions_0 = com.app.camlycore.R.string.shop_buy_prompt;
		public static final int middle = com.app.camlycore.R.string.shop_buy_prompt;
		public static final int end = com.app.camlycore.R.string.shop_try_prompt;
		public static final int com_facebook_login_fragment_progress_bar = com.app.camlycore.R.string.shop_buy_price;
		public static final int messenger_send_button = com.app.camlycore.R.string.shop_buy_price;
		public static final int edit_query = com.app.camlycore.R.string.shop_buy_price;
		public static final int gone = com.app.camlycore.R.string.filter_original;
		// shop screens
		public static final int titleDividerNoCustom = com.app.camlycore.R.string.shop_buy_price;
		public static final int title_template = com.app.camlycore.R.string.shop_pro_price;
		public static final int wrap_content = com.app.camlycore.R.string.shop_filter_count_one;
		public static final int tag_transition_group = com.app.camlycore.R.string.shop_pack_count_one;
		public static final int text = com.app.camlycore.R.string.shop_pack_count_many;
		public static final int text2 = com.app.camlycore.R.string.shop_pack_count_many;
		public static final int textSpacerNoTitle = com.app.camlycore.R.string.billing_unavailable;
		public static final int textSpacerNoButtons = com.app.camlycore.R.string.billing_inventory_failed;
		public static final int title = com.app.camlycore.R.string.billing_verify_failed;
		public static final int useLogo = com.app.camlycore.R.string.download_failed;
		public static final int wide = com.app.camlycore.R.string.dialog_retry;
		public static final int up = com.app.camlycore.R.string.dialog_cancel;
		public static final int wrap = com.app.camlycore.R.string.no_space;
		public static final int withText = com.app.camlycore.R.string.dialog_ok;
		// unlock and update dialogs
		public static final int direct = com.app.camlycore.R.string.dialog_ok;
		public static final int split_action_bar = com.app.camlycore.R.string.update_title;
		public static final int small = com.app.camlycore.R.string.update_message;
		public static final int showHome = com.app.camlycore.R.string.update_button;
		public static final int showTitle = com.app.camlycore.R.string.update_later;
		// editor exit dialog
		public static final int forever = com.app.camlycore.R.string.edit_exit_title;
		public static final int expanded_menu = com.app.camlycore.R.string.edit_exit_message;
		public static final int expand_activities_button = com.app.camlycore.R.string.dialog_exit;
		public static final int end_padder = com.app.camlycore.R.string.dialog_cancel;
		// collage
		public static final int custom = com.app.camlycore.R.string.collage_exit_title;
		public static final int contentPanel = com.app.camlycore.R.string.collage_exit_message;
		public static final int confirmation_code = com.app.camlycore.R.string.dialog_exit;
		public static final int com_facebook_tooltip_bubble_view_top_pointer = com.app.camlycore.R.string.dialog_cancel;
		public static final int display_always = com.app.camlycore.R.string.collage_not_loaded_title;
		public static final int disableHome = com.app.camlycore.R.string.collage_not_loaded_message;
		public static final int dimensions = com.app.camlycore.R.string.collage_source_title;
		public static final int default_activity_button = com.app.camlycore.R.string.collage_source_gallery;
		public static final int decor_content_parent = com.app.camlycore.R.string.collage_source_camera;
		// stickers exit dialog
		public static final int none = com.app.camlycore.R.string.stickers_exit_title;
		public static final int never_display = com.app.camlycore.R.string.stickers_exit_message;
		public static final int never = com.app.camlycore.R.string.dialog_discard;
		public static final int multiply = com.app.camlycore.R.string.dialog_cancel;
		// sharing and saving
		public static final int large = com.app.camlycore.R.string.share_chooser_title;
		public static final int icon_only = com.app.camlycore.R.string.share_subject;
		public static final int icon_group = com.app.camlycore.R.string.share_text;
		public static final int listMode = com.app.camlycore.R.string.share_text;
		public static final int home = com.app.camlycore.R.string.share_no_app;
		public static final int homeAsUp = com.app.camlycore.R.string.share_failed;
		public static final int icon = com.app.camlycore.R.string.dialog_ok;
		public static final int light = com.app.camlycore.R.string.save_failed;
		public static final int line1 = com.app.camlycore.R.string.save_done;
		// light tool titles
		public static final int packed = com.app.camlycore.R.string.tool_brightness;
		public static final int parent = com.app.camlycore.R.string.tool_clarity;
		public static final int parentPanel = com.app.camlycore.R.string.tool_contrast;
		public static final int percent = com.app.camlycore.R.string.tool_exposure;
		public static final int progress_bar = com.app.camlycore.R.string.tool_smooth;
		public static final int progress_circular = com.app.camlycore.R.string.tool_invert;
		public static final int progress_horizontal = com.app.camlycore.R.string.tool_highlights;
		public static final int radio = com.app.camlycore.R.string.tool_grain;
		public static final int right = com.app.camlycore.R.string.tool_saturation;
		public static final int right_icon = com.app.camlycore.R.string.tool_shadows;
		public static final int right_side = com.app.camlycore.R.string.tool_sharpness;
		public static final int screen = com.app.camlycore.R.string.tool_temperature;
	}

	public static final class attr {
		public static final int defaultQueryHint = com.app.camlycore.R.drawable.edit_waiter_spinner;
		public static final int editTextBackground = com.app.camlycore.R.drawable.edit_pack_share_badge;
		public static final int singleChoiceItemLayout = com.app.camlycore.R.drawable.edit_seekbar_thumb;
		public static final int numericModifiers = com.app.camlycore.R.drawable.edit_crop_handle;
		public static final int dropdownListPreferredItemHeight = com.app.camlycore.R.drawable.edit_texture_star;
		// grid switcher on / off
		public static final int textAppearanceSmallPopupMenu = com.app.camlycore.R.drawable.edit_grid_on;
		public static final int textAppearanceSearchResultTitle = com.app.camlycore.R.drawable.edit_grid_off;
		// sticker buttons, enabled / disabled
		public static final int tint = com.app.camlycore.R.drawable.edit_scale_add_enabled;
		public static final int tintMode = com.app.camlycore.R.drawable.edit_scale_add_disabled;
		public static final int windowFixedWidthMajor = com.app.camlycore.R.drawable.edit_scale_trash_enabled;
		public static final int windowFixedWidthMinor = com.app.camlycore.R.drawable.edit_scale_trash_disabled;
		public static final int title = com.app.camlycore.R.drawable.edit_scale_align_enabled;
		public static final int titleMargin = com.app.camlycore.R.drawable.edit_scale_align_disabled;
		// crop proportions, selected
		public static final int panelMenuListWidth = com.app.camlycore.R.drawable.edit_crop_free_on;
		public static final int paddingBottomNoButtons = com.app.camlycore.R.drawable.edit_crop_square_on;
		public static final int paddingStart = com.app.camlycore.R.drawable.edit_crop_portrait_on;
		public static final int panelBackground = com.app.camlycore.R.drawable.edit_crop_wide_on;
		// crop proportions, not selected
		public static final int panelMenuListTheme = com.app.camlycore.R.drawable.edit_crop_free_off;
		public static final int overlapAnchor = com.app.camlycore.R.drawable.edit_crop_square_off;
		public static final int paddingEnd = com.app.camlycore.R.drawable.edit_crop_portrait_off;
		public static final int paddingTopNoTitle = com.app.camlycore.R.drawable.edit_crop_wide_off;
		// vignette pieces
		public static final int subMenuArrow = com.app.camlycore.R.drawable.edit_vignet_bottom;
		public static final int subtitleTextAppearance = com.app.camlycore.R.drawable.edit_vignet_left;
		public static final int subtitleTextColor = com.app.camlycore.R.drawable.edit_vignet_right;
		public static final int subtitleTextStyle = com.app.camlycore.R.drawable.edit_vignet_top;
		public static final int submitBackground = com.app.camlycore.R.drawable.edit_vignet_bottom_left;
		public static final int subtitle = com.app.camlycore.R.drawable.edit_vignet_bottom_right;
		public static final int suggestionRowLayout = com.app.camlycore.R.drawable.edit_vignet_top_left;
		public static final int switchMinWidth = com.app.camlycore.R.drawable.edit_vignet_top_right;
		// frame masks 1, 6, 7, 8, 9 (bitmaps: opaque where the photo stays)
		public static final int textColorSearchUrl = com.app.camlycore.R.drawable.edit_mask_circle;
		public static final int theme = com.app.camlycore.R.drawable.edit_mask_heart;
		public static final int thickness = com.app.camlycore.R.drawable.edit_mask_star;
		public static final int thumbTextPadding = com.app.camlycore.R.drawable.edit_mask_rounded;
		public static final int textColorAlertDialogListItem = com.app.camlycore.R.drawable.edit_mask_hexagon;
		// blur masks (bitmaps: opaque where the photo stays sharp)
		public static final int buttonTintMode = com.app.camlycore.R.drawable.edit_blur_mask_radial;
		public static final int buttonTint = com.app.camlycore.R.drawable.edit_blur_mask_linear;
	}

	public static final class color {
		public static final int abc_search_url_text_selected = com.app.camlycore.R.anim.toolbar_slide_in;
		public static final int abc_primary_text_material_light = com.app.camlycore.R.anim.toolbar_slide_out;
		public static final int abc_secondary_text_material_dark = com.app.camlycore.R.anim.subpanel_show;
		public static final int abc_search_url_text = com.app.camlycore.R.anim.subpanel_hide;
		public static final int abc_search_url_text_pressed = com.app.camlycore.R.anim.pro_button_pulse;
		public static final int abc_search_url_text_normal = com.app.camlycore.R.anim.only_pro_pulse;
		public static final int abc_primary_text_material_dark = com.app.camlycore.R.anim.deny_shake;
		public static final int abc_secondary_text_material_light = com.app.camlycore.R.anim.upgrade_timer_in;
		public static final int abc_tint_btn_checkable = com.app.camlycore.R.anim.upgrade_banner_in;
	}

	public static final class layout {
		public static final int abc_popup_menu_item_layout = com.app.camlycore.R.style.EditColorDialog;
	}

	public static final class style {
		public static final int AlertDialog_AppCompat = com.app.camlycore.R.array.edit_font_files;
		public static final int AlertDialog_AppCompat_Light = com.app.camlycore.R.array.edit_font_names;
	}
}
