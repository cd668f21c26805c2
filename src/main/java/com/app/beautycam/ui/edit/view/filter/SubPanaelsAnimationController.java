/*
 * Manages a group of panels: showPanel opens or toggles one panel and force-hides all the others.
 * Panels are matched to views by reference.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SubPanaelsAnimationController {
	private List<SubPanaelAnimationController> controllers = new ArrayList<SubPanaelAnimationController>();
	
	public void addView(View view){
		controllers.add(new SubPanaelAnimationController(view));
	}
	
	public void addView(View view, boolean isVisible){
		controllers.add(new SubPanaelAnimationController(view, isVisible));
	}
	
	private void hideForce(List<SubPanaelAnimationController> controllers) {
		for(SubPanaelAnimationController controller : controllers){
			controller.hideForce();
		}
	}
	
	public boolean isSamePanelVisible(){
		for(SubPanaelAnimationController controller : controllers){
			if(controller.isVisibleVaraible()){
				return true;
			}
		}
		return false;
	}
	
	private boolean isVisibleSame(List<SubPanaelAnimationController> controllers) {
		for(SubPanaelAnimationController controller : controllers){
			if(controller.isVisible()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * If another panel is visible, the requested one is shown without animation, so switching
	 * panels never toggles it closed; otherwise it toggles. The view must have been added first,
	 * or main stays null.
	 */
	public void showPanel(View view) {
		SubPanaelAnimationController main = null;
		List<SubPanaelAnimationController> other = new ArrayList<SubPanaelAnimationController>();
		boolean allSame = false;
		for(SubPanaelAnimationController controller : controllers){
			if(controller.getView()==view){
				main = controller;
			}else{
				other.add(controller);
			}
		}
		allSame = isVisibleSame(other);
		if(allSame){
			main.showForce();
		}else{
			main.switchSubPanel();
		}
		hideForce(other);
	}
}
