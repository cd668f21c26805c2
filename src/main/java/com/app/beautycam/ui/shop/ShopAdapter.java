/*
 * Turns ShopItemModel rows into grid cells for the shop. getView picks one of two layouts by item
 * type, fills title, count, price and cover, and chooses between price, waiter, bought marker and
 * pro badge. The bought marker depends on the installed packs that onResume loads from
 * FilterStorage and the preinstalled assets, so onResume must run before rows with packs are
 * drawn. Each cell opens ShopDetailsActivity on tap and darkens its cover while pressed, and every
 * returned cell is kept so onDestroy can recycle its image.
 */
package com.app.beautycam.ui.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.beautycam.service.managers.PreinstallManager;
import com.app.beautycam.service.model.FilterPacks;
import com.app.beautycam.storage.FilterStorage;
import com.app.beautycam.storage.model.FilterPack;
import com.app.beautycam.ui.shop.details.ShopDetailsActivity;
import com.app.beautycam.utils.SettingsApp;
import com.app.beautycam.utils.Utils;
import com.app.beautycam.utils.view.ImageViewAwareCenter;
import com.app.beautycam.utils.view.ImageViewDarkness;
import com.app.camlycore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShopAdapter extends BaseAdapter {

	private List<ShopItemModel> list = new ArrayList<ShopItemModel>();
	/**
	 * Every cell getView has returned, kept only so onDestroy can release their cover images.
	 */
	private Set<View> allViews = new HashSet<View>();
	private Context context;
	private LayoutInflater laytouInflater;
	private String[] countEnding;
	private String freePrice;
	/**
	 * Installed packs, null until onResume first runs; getView reads them for every row that has
	 * packs.
	 */
	private List<FilterPack> packs;
	   /**
	    * Read once at construction, so a later change of the only-pro setting is not seen by this
	    * adapter.
	    */
	   private boolean isOnlyPro = false;
	public ShopAdapter(Context context) {
		super();
		this.context = context;
		laytouInflater = LayoutInflater.from(context);
		freePrice = context.getString(R.string.shop_item_price_free);
		// Three count wordings handed to Utils.numberEnding in getView, which picks one for the
		// filter count.
		countEnding = new String[] {context.getString(huhu.cat.meo.R.id.wrap_content), context.getString(R.string.shop_item_count_ending1), context.getString(R.string.shop_item_count_ending2)};
		isOnlyPro = new SettingsApp(context).getOnlyPro();
	}

	public void add(ShopItemModel item) {
		list.add(item);
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	private class Holder {
		private TextView newBudge;
		public TextView proBundle;
		private ImageViewDarkness background;
		private TextView price;
		private View waiter;
		private TextView title;
		private TextView count;
		public WebView web;
		public View titleLayout;
		private View byed;
		
	}

	@Override
	public int getItemViewType(int position) {
		ShopItemModel item = list.get(position);
        // Type "simple", matched case-insensitively, uses view_shop_item and any other type
        // view_shop_item_2; with getViewTypeCount at 2 the list only recycles a cell into a row of
        // the same layout.
        boolean isSimple = item.getType().equalsIgnoreCase("simple");
		return isSimple ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holderFinal;
		Holder holder;
		// A recycled cell is reused with its holder; a new cell has each child looked up once and
		// stored in its tag.
		if (convertView != null && convertView.getTag() instanceof Holder) {
			holder = (Holder) convertView.getTag();
		} else {
			if (getItemViewType(position) == 0) {
				convertView = laytouInflater.inflate(R.layout.view_shop_item, null);
			} else {
				convertView = laytouInflater.inflate(R.layout.view_shop_item_2, null);
			}
			holder = new Holder();
			holder.background = (ImageViewDarkness) convertView.findViewById(R.id.background);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.web = (WebView) convertView.findViewById(R.id.web);
			holder.newBudge = (TextView) convertView.findViewById(R.id.new_budge);
			holder.proBundle = (TextView) convertView.findViewById(R.id.pro_budge);
			holder.title = (TextView) convertView.findViewById( R.id.title );
			holder.titleLayout = convertView.findViewById(R.id.titleLayout);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.byed = convertView.findViewById(R.id.byed);
			holder.waiter = convertView.findViewById(R.id.waiter);
			holder.web.getSettings().setJavaScriptEnabled(true);
			convertView.setTag(holder);
		}
		final ShopItemModel item = list.get(position);
		item.getHtmlUrl();
		String web = "";
		
		if (!TextUtils.isEmpty(web) && !web.equalsIgnoreCase(holder.web.getUrl())) {
			holder.web.stopLoading();
			holder.web.loadUrl(web);
		}
		holder.web.setBackgroundColor(0);
		holder.web.setVisibility(TextUtils.isEmpty(web) ? View.GONE : View.VISIBLE);
		
		// The title bar shows only for "simple" rows.
		boolean isBundle = item.getType().equalsIgnoreCase("simple");
		holder.titleLayout.setVisibility( isBundle ? View.VISIBLE : View.GONE );
		
		String  name = item.getName();
		// byed starts true and turns false at the first pack not installed as a free, non-trial
		// pack, so a row with no packs shows as bought; the count comes from the first pack only.
		int count = 0;
		boolean byed = true;
		List<FilterPacks.Pack> packList = item.getPacks();
		if(packList != null && packList.size()>0){
			FilterPacks.Pack packFirst = packList.get(0);
			count = packFirst != null && packFirst.getCountFilters() != null ? packFirst.getCountFilters() : 0 ;
			for(FilterPacks.Pack pack : packList ){
				if( pack!= null && isFilterInstaledAndFree(pack.getId())==false){
					byed = false;
					break;
				}
			}
		}
		
		String price = item.getPrice();
		String cover = item.getCoverUrl();
		boolean isFree = item.getIsFree();
		if( !TextUtils.isEmpty(price)) {
			
		}
		boolean isSynchronized = item.isSynchronized();
		String countEndingValue = Utils.numberEnding(count, countEnding);
		String countString = String.format(countEndingValue, count);
		
		if(TextUtils.isEmpty(name) ) {
			holder.title.setText("");
		} else {
			holder.title.setText(name);
		}
		
		if(TextUtils.isEmpty(price) ) {
			holder.price.setText("");
		} else {
			holder.price.setText(price);
		}
		
		// A bought row shows only the marker; otherwise a free row shows the free label, an
		// unsynchronized paid row shows the waiter, and a synchronized paid row shows its price.
		if ( byed ) {
			holder.price.setVisibility(View.GONE);
			holder.byed.setVisibility(View.VISIBLE);
			holder.waiter.setVisibility(View.GONE);
		} else {
			holder.price.setVisibility(View.VISIBLE);
			holder.byed.setVisibility(View.GONE);
			holder.waiter.setVisibility(View.GONE);
			if (isFree) {
				holder.price.setText(freePrice);
			} else if (!isSynchronized) {
				holder.price.setVisibility(View.GONE);
				holder.waiter.setVisibility(View.VISIBLE);
			}
		}
		holder.count.setText(countString);
		int sizeHeight = holder.background.getHeight();
		int sizeWidth = holder.background.getWidth();
		if (sizeHeight <= 0) {
			sizeHeight = context.getResources().getDimensionPixelSize(R.dimen.shop_row_height);
		}
		Rect size = Utils.getDisplaySize(context);
		// Covers are decoded for a square whose side is the larger of half the display width and
		// the display height; a 1080x1920 display gives max(540, 1920) = 1920.
		sizeHeight = Math.max(size.width() / 2, size.height());
		holder.newBudge.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.extraForDownloader("initialLoadCollage")
				.showImageOnLoading(
						new ColorDrawable(Color.parseColor("#d9e3e9"))).build();
		ImageViewAwareCenter imageViewAwareCenter=new ImageViewAwareCenter(holder.background,sizeHeight, sizeHeight);
		ImageLoader.getInstance().displayImage(cover, imageViewAwareCenter, options);
		holderFinal = holder;
		// ACTION_DOWN darkens the cover to 0.4 after 200 ms unless the finger lifts first. A
		// confirmed single tap darkens at once, opens the details and clears the darkening after
		// 200 ms, and up, cancel or outside clear it immediately.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			private Handler handler = new Handler();
			
			private Runnable runnableDarkness = new Runnable() {
				
				@Override
				public void run() {
					holderFinal.background.setDarkness(0.4f);
				}
			};
				
			private GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
				
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					ShopDetailsActivity.show(context, item);
					return true;
				}
				
				
				
			});
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isClick = detector.onTouchEvent(event);
				if (isClick) {
					runnableDarkness.run();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							holderFinal.background.setDarkness(0.0f);
						}
					}, 200);
					
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						handler.removeCallbacks(runnableDarkness);
						handler.postDelayed(runnableDarkness, 200);
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE){
						handler.removeCallbacks(runnableDarkness);
						holderFinal.background.setDarkness(0.0f);
					}
				}
				return true;
			}
		});
		// Must follow the price block, since it reads the visibility set there: in only-pro mode a
		// paid row that would show a price or the waiter shows the pro badge instead.
		if(isOnlyPro && !isFree && (holder.price.getVisibility() == View.VISIBLE || holder.waiter.getVisibility() == View.VISIBLE)) {
			holder.price.setVisibility(View.GONE);
			holder.waiter.setVisibility(View.GONE);
			holder.proBundle.setVisibility(View.VISIBLE);
		} else {
			holder.proBundle.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopDetailsActivity.show(context, item);
			}
		});
		
		// Recycled cells are added again, but the set keeps one entry per view.
		allViews.add(convertView);
		return convertView;
	}

	private boolean isFilterInstaledAndFree(String packId) {
		// Ids match case-insensitively, and only a free pack that is not a trial pack counts as
		// installed.
		for(FilterPack pack : packs) {
			if(pack.getId().equalsIgnoreCase(packId)) {
				if (pack.isFree()) {
					if (!pack.isTryPack()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void onDestroy() {
		// Each cell's cover is recycled and replaced by a transparent drawable, and its tag is
		// cleared so the holder is dropped.
		for(View view : allViews) {
			if(view.getTag() instanceof Holder) {
				Holder holder = (Holder) view.getTag();
				Utils.resycleView(holder.background);
				holder.background.setImageDrawable(new ColorDrawable( 0 ) );
			}
			view.setTag(null);
		}
	}
	
	public void onResume() {
		// packs becomes the stored packs plus those read from the assets, and every visible row is
		// redrawn so its bought marker follows.
		packs = FilterStorage.getFilterPaks(context);
		packs.addAll(new PreinstallManager(context).readFiltersFromAssets());
		notifyDataSetChanged();
	}
	
	
	
	
}
