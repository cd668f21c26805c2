/*
 * Drives the mask panel of the edit screen by swapping two inflated panels inside one host layout.
 * init inflates a base panel with three buttons and a panel of ten mask buttons, registers this
 * object on all of them and shows the base panel. The first base button swaps in the mask panel,
 * and its back button swaps the base panel back. The other two base buttons open the stickers shop
 * and the text editor, and a mask button opens a MaskViewFragment for its index.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.mask.MaskViewFragment;
import com.app.beautycam.ui.edit.view.scale.text.TextEditActivity;
import com.app.beautycam.ui.edit.view.stickers.StickersShopActivity;
import com.app.camlycore.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ToolMaskController implements View.OnClickListener{

	private ViewGroup baseLayout;
	private View panelBase;
	private View panelMasks;

	private View toolMaskBase, toolMaskSticker, toolMaskText;
	/**
	 * Order matters: a button's index here, from 0 for tool_mask_1 to 9 for tool_mask_10, is the
	 * mask id given to MaskViewFragment.
	 */
	private List<View> toolMask = new ArrayList<>();
	private View panelMasksBack;
	private EditActivity activity;

	public void init(View mainLayout, EditActivity activity) {
		this.activity = activity;
		baseLayout = (ViewGroup) mainLayout;
		
		// Both panels are inflated once and kept, so switching reuses the same views and their
		// listeners.
		panelBase = LayoutInflater.from(activity).inflate(R.layout.view_edit_filter_mask_base, null);

		toolMaskBase = panelBase.findViewById(R.id.tool_mask_base_0);
		toolMaskSticker = panelBase.findViewById(R.id.tool_mask_base_1);
		toolMaskText = panelBase.findViewById(R.id.tool_mask_base_2);

		

		panelMasks = LayoutInflater.from(activity).inflate(R.layout.view_edit_filter_mask_base_masks, null);

		panelMasksBack = panelMasks.findViewById(R.id.back);

		toolMask.add(panelMasks.findViewById(R.id.tool_mask_1));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_2));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_3));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_4));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_5));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_6));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_7));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_8));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_9));
		toolMask.add(panelMasks.findViewById(R.id.tool_mask_10));
		
		for(View v: toolMask) {
			v.setOnClickListener(this);
		}
		
		toolMaskBase.setOnClickListener(this);
		toolMaskSticker.setOnClickListener(this);
		toolMaskText.setOnClickListener(this);
		panelMasksBack.setOnClickListener(this);
		
		baseLayout.addView(panelBase);
	}

	@Override
	public void onClick(View view) {
		if(view == panelMasksBack) {
			// Clearing first is needed because a view that still has a parent cannot be added to
			// another.
			baseLayout.removeAllViews();
			baseLayout.addView(panelBase);
		} else if(view == toolMaskBase) {
			baseLayout.removeAllViews();
			baseLayout.addView(panelMasks);
		} else if(view == toolMaskSticker) {
			StickersShopActivity.show(activity);
		} else if(view == toolMaskText) {
			TextEditActivity.show(activity, null);
		} else {
			// the mask index is the clicked view's position in the list
			int id = toolMask.indexOf(view);
			// indexOf returns -1 for a view not in the list, so such a click does nothing; for
			// example, tool_mask_4 gives id 3.
			if(id >= 0) {
				new MaskViewFragment(activity,id).show(activity);
			}
		}
	}

}
