/*
 * Connects the nineteen buttons of the light-adjustment panel to their editing fragments. init
 * looks up each button by id in the given view and registers this object as its click listener.
 * onClick compares the clicked view against each stored reference and opens the matching fragment,
 * building a new instance on every click. The vignette button is hidden on devices below
 * Honeycomb. The activity from init is passed to every fragment, so init must run before any click
 * is handled.
 */
package com.app.beautycam.ui.edit.view.filter;

import android.os.Build;
import android.view.View;

import com.app.beautycam.ui.edit.EditActivity;
import com.app.beautycam.ui.edit.view.lights.BalanceViewFragment;
import com.app.beautycam.ui.edit.view.lights.ClarityViewFragment;
import com.app.beautycam.ui.edit.view.lights.ContrastViewFragment;
import com.app.beautycam.ui.edit.view.lights.ExposureViewFragment;
import com.app.beautycam.ui.edit.view.lights.FaceBlurViewFragment;
import com.app.beautycam.ui.edit.view.lights.GaussianBlurViewFragment;
import com.app.beautycam.ui.edit.view.lights.HDRViewFragment;
import com.app.beautycam.ui.edit.view.lights.InvertViewFragment;
import com.app.beautycam.ui.edit.view.lights.LightViewFragment;
import com.app.beautycam.ui.edit.view.lights.NoiseReductionViewFragment;
import com.app.beautycam.ui.edit.view.lights.NoiseViewFragment;
import com.app.beautycam.ui.edit.view.lights.NormalLightViewFragment;
import com.app.beautycam.ui.edit.view.lights.NormalSaturationViewFragment;
import com.app.beautycam.ui.edit.view.lights.SaturationViewFragment;
import com.app.beautycam.ui.edit.view.lights.ShadowViewFragment;
import com.app.beautycam.ui.edit.view.lights.SharpViewFragment;
import com.app.beautycam.ui.edit.view.lights.SunViewFragment;
import com.app.beautycam.ui.edit.view.lights.TemperatureViewFragment;
import com.app.beautycam.ui.edit.view.lights.VignetViewFragment;
import com.app.camlycore.R;

public class ToolLightController implements View.OnClickListener{

	/**
	 * Each view field holds one button from the layout passed to init and is only used to identify
	 * the clicked view in onClick.
	 */
	private View toolLightSun;
	private View toolLightContrast;
	private View toolLightExposure;
	private View toolLightLight;
	private View toolLightShadow;
	private EditActivity activity;
	/**
	 * Holds the tool_lights_clarity button, which opens ClarityViewFragment.
	 */
	private View toolClarityShadow;
	private View toolLightNormalLight;
	private View toolLightHDR;
	private View toolLightSharp;
	private View toolLightNormalSatiration;
	private View toolLightFaceBlur;
	private View toolLightTemperature;
	private View toolLightBalance;
	private View toolLightSaturation;
	private View toolLightNoiseReduction;
    private View toolLightVignet;
    private View toolLightGaus;
    private View toolLightInvert;
    private View toolLightNoise;

    /**
     * Every id must exist in view: findViewById returns null for a missing id, and the
     * setOnClickListener call below would then throw NullPointerException.
     */
    public void init(View view, EditActivity activity) {
		this.activity = activity;

		toolLightSun = view.findViewById(R.id.tool_lights_sun);
		toolLightContrast = view.findViewById(R.id.tool_lights_contrast);
		toolLightExposure = view.findViewById(R.id.tool_lights_exposure);
		toolLightLight = view.findViewById(R.id.tool_lights_light);
		toolLightShadow = view.findViewById(R.id.tool_lights_shadow);
		toolClarityShadow = view.findViewById(R.id.tool_lights_clarity);
		toolLightNormalLight = view.findViewById(R.id.tool_lights_normal_light);
		toolLightNormalSatiration = view.findViewById(R.id.tool_lights_normal_satiration);
		toolLightSharp = view.findViewById(R.id.tool_lights_sharp);
		toolLightHDR = view.findViewById(R.id.tool_lights_HDR);
		toolLightFaceBlur = view.findViewById(R.id.tool_lights_face_blur);
		toolLightTemperature = view.findViewById(R.id.tool_lights_temperature);
		toolLightBalance = view.findViewById(R.id.tool_lights_balance);
		toolLightSaturation = view.findViewById(R.id.tool_lights_saturation);
		// Unlike the other ids, this one is spelled tool_Light_ with a capital L, and the layout
		// must keep that exact spelling.
		toolLightNoiseReduction = view.findViewById(R.id.tool_Light_Noise_Reduction);
        toolLightVignet = view.findViewById(R.id.tool_lights_vignet);
        toolLightGaus = view.findViewById(R.id.tool_lights_gaus);
        toolLightInvert = view.findViewById(R.id.tool_lights_invert);
        toolLightNoise=view.findViewById(R.id.tool_lights_noise);

		// Listeners are registered only after all lookups, so a missing id fails here rather than
		// during lookup.
		toolLightSun.setOnClickListener(this);
		toolLightContrast.setOnClickListener(this);
		toolLightExposure.setOnClickListener(this);
		toolLightLight.setOnClickListener(this);
		toolLightShadow.setOnClickListener(this);
		toolLightSharp.setOnClickListener(this);
 		toolLightTemperature.setOnClickListener(this);
  		toolLightBalance.setOnClickListener(this);
  		toolLightSaturation.setOnClickListener(this);
        toolLightVignet.setOnClickListener(this);
        toolLightGaus.setOnClickListener(this);
        toolLightInvert.setOnClickListener(this);
        toolLightNoise.setOnClickListener(this);
		toolClarityShadow.setOnClickListener(this);
		toolLightNormalLight.setOnClickListener(this);
		toolLightNormalSatiration.setOnClickListener(this);
		toolLightHDR.setOnClickListener(this);
		toolLightNoiseReduction.setOnClickListener(this);
		toolLightFaceBlur.setOnClickListener(this);

		// Below API 11 the vignette button is set to GONE, so it takes no space and receives no
		// taps, though its listener is still set.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            toolLightVignet.setVisibility(View.GONE);
        }
    }

	/**
	 * The checks are separate if statements rather than else-if, so every comparison runs; each
	 * field holds the view for a different id, so at most one branch opens a fragment per click.
	 */
	@Override
	public void onClick(View view) {

		if(toolLightSun == view) {
			// A fresh fragment is built on every click and shown against the activity; nothing
			// here keeps a reference to it.
			new SunViewFragment(activity).show(activity);
		}
		if(toolLightContrast == view) {
			new ContrastViewFragment(activity).show(activity);
		}
		if(toolLightExposure == view) {
			new ExposureViewFragment(activity).show(activity);
		}
		if(toolLightLight == view) {
			new LightViewFragment(activity).show(activity);
		}
		if(toolLightShadow == view) {
			new ShadowViewFragment(activity).show(activity);
		}
		if(toolClarityShadow == view) {
			new ClarityViewFragment(activity).show(activity);
		}
		if(toolLightHDR == view) {
			new HDRViewFragment(activity).show(activity);
		}
		if(toolLightNormalLight == view) {
			new NormalLightViewFragment(activity).show(activity);
		}
		if(toolLightNormalSatiration == view) {
			new NormalSaturationViewFragment(activity).show(activity);
		}
		if(toolLightSharp == view) {
			new SharpViewFragment(activity).show(activity);
		}
		if(toolLightTemperature == view) {
			new TemperatureViewFragment(activity).show(activity);
		}
		if(toolLightBalance == view) {
			new BalanceViewFragment(activity).show(activity);
		}
		if(toolLightSaturation == view) {
			new SaturationViewFragment(activity).show(activity);
		}


		// Noise reduction and plain noise are separate tools with separate fragments.
		if(toolLightNoiseReduction == view) {
			new NoiseReductionViewFragment(activity).show(activity);
		}
		// Where the vignette button is GONE, a tap can never reach this branch.
		if(toolLightVignet == view) {
            new VignetViewFragment(activity).show(activity);
        }
        if(toolLightGaus == view) {
            new GaussianBlurViewFragment(activity).show(activity);
        }
        if(toolLightInvert == view) {
            new InvertViewFragment(activity).show(activity);
        }
        if(toolLightNoise == view) {
            new NoiseViewFragment(activity).show(activity);
        }
        // Face blur is checked last, but the order has no effect, since only one reference can
        // match.
        if(toolLightFaceBlur == view) {
            new FaceBlurViewFragment(activity).show(activity);
        }
    }

}
