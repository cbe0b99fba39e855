/*
 * Shows the details of a trigger event passed in the launching intent under KEY_TRIGGER_EVENT.
 * Once the session is ready, it locks the screen to portrait and installs a toolbar titled with
 * the trigger type. Telematics, fuel-transaction and feea types then show the loading indicator
 * and start an asynchronous query. Other types build their info rows and video rows at once and
 * request personal info. Driver identities met while building rows are collected in identityKeys,
 * and bindPersonNames later fills the driver rows by looking those ids up in a map. Taps on tagged
 * rows arrive in onTagClicked, which opens the matching identity, vehicle or raw-data screen.
 */
package com.talvolia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.LongSparseArray;

import com.talvolia.datamodel.BWFeeaEvent;
import com.talvolia.datamodel.BWFeeaEventVideoLink;
import com.talvolia.datamodel.BWFuelTransaction;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.datamodel.BWSmartWitnessVideoFile;
import com.talvolia.datamodel.BWSmartWitnessVideoRequest;
import com.talvolia.datamodel.BWTriggerEvent;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.InfoItemFragment;
import com.mivaren.apis.TLKit;
import com.tourmalinelabs.TLFleet.R;

import java.util.HashMap;

import app.fleet.ServiceRegistry;

import base.BaseLoadingActivity;
import base.CallbackDispatcher;
import base.TriggerQueryListener;

import parcel.ParcelableHumanIdentity;
import parcel.ParcelableVehicleIdentity;

import managers.TelematicsManager;

import app.job.detail.SpacerFragment;

import fragments.ToolbarFragment;

import ui.InfoItemAccessory;
import ui.NavigationListener;
import ui.TripFragment;
import ui.VideoViewFragment;

import android.text.TextUtils;

import callbacks.ListenerDispatcher;

public class TriggerDetailsActivity extends BaseLoadingActivity implements NavigationListener
{
	public static final int REQUEST_NONE = 0;
	/**
	 * Click tags are given to each tappable row, and the driver rows also use them as fragment
	 * tags so bindPersonNames can find them again.
	 */
	private static final String CLICK_TAG_TRIGGER_BY = "CLICK_TAG_TRIGGER_BY";
	private static final String CLICK_TAG_TRIGGER_WITH = "CLICK_TAG_TRIGGER_WITH";
	private static final String CLICK_TAG_TRIGGER_ASSIGNED = "CLICK_TAG_TRIGGER_ASSIGNED";
	private static final String CLICK_TAG_FEEA_RAW_DATA = "CLICK_TAG_FEEA_RAW_DATA";
	/**
	 * The event comes from the intent extras; fuelTransaction and feeaEvent stay null until
	 * assigned, and every handler here checks them for null before use.
	 */
	public BWTriggerEvent triggerEvent;
	public BWFuelTransaction fuelTransaction;
	public BWFeeaEvent feeaEvent;
	/**
	 * Maps a human identity id, boxed as Long, to that identity's private keys; a repeated id
	 * overwrites the earlier entry.
	 */
	public HashMap identityKeys;

	@Override
	public final void onContentReady()
	{
	}

	@Override
	public final void onSessionReady(ServiceRegistry session)
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// LOCKED keeps whatever rotation is current, so requesting portrait first makes the lock
		// hold portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		setupToolbar();

		Bundle extras = getIntent().getExtras();
		// Without extras only the toolbar is set up: no rows are added and no loading indicator is
		// shown.
		if (extras == null)
		{
			return;
		}
		triggerEvent = (BWTriggerEvent) extras.getSerializable("KEY_TRIGGER_EVENT");
		if (triggerEvent == null)
		{
			// A missing event leaves the screen through onBackPressed, which also plays the
			// reverse slide animation.
			onBackPressed();
		}
		else
		{
			// Must exist before addInfoViews and loadPersonalInfo run, since they write to it and
			// read from it.
			identityKeys = new HashMap();
			// Add header view
			String tText = triggerEvent.getTypeString(this);
			ToolbarFragment toolbarFragment = new ToolbarFragment();
			Bundle args = new Bundle();
			args.putString("KEY_TEXT", tText);
			args.putString("KEY_SUB_TEXT", null);
			args.putBoolean("KEY_BACK_BUTTON", true);
			args.putInt("KEY_LEFT_DRAWABLE", 0);
			args.putInt("KEY_RIGHT_DRAWABLE", 0);
			args.putString("KEY_LEFT_TEXT", null);
			args.putString("KEY_RIGHT_TEXT", null);
			toolbarFragment.setArguments(args);
			setToolbarFragment(toolbarFragment);
			// The three query branches build no rows here and only start loading; trip and every
			// other type build their rows synchronously.
			switch (triggerEvent.getTypename())
			{
				case telematicsEvent:
				{
					showLoading();
					TelematicsManager tc = (TelematicsManager) getManagers().getService(16);
					tc.queryEvent(triggerEvent.getSourceId(), new ListenerDispatcher(3, this));
					break;
				}
				case fuelTransaction:
				{
					showLoading();
					TLKit.TLFleetManager().QueryFuelTransaction(triggerEvent.getSourceId(), new TriggerQueryListener(this, 1));
					break;
				}
				case feeaEvent:
				{
					showLoading();
					TLKit.TLFleetManager().QueryFeeaEvent(triggerEvent.getSourceId(), new TriggerQueryListener(this, 0));
					break;
				}
				case trip:
				{
					addFragment(TripFragment.newInstance(triggerEvent.getSourceIdStr(), -1, -1, false));
					addFragment(SpacerFragment.newInstance(R.dimen.view_size_10_dip));
					addInfoViews(triggerEvent);
					// A null feea event means only the trigger's SmartWitness videos are added.
					addVideoViews(triggerEvent, null);
					loadPersonalInfo();
					break;
				}
				default:
				{
					addFragment(SpacerFragment.newInstance(R.dimen.view_size_10_dip));
					// Trigger specific info items
					addInfoViews(triggerEvent);
					addVideoViews(triggerEvent, null);
					loadPersonalInfo();
					break;
				}
			}
		}
	}

	/**
	 * Adds rows in a fixed order: type, then date, vehicle and driver, each only when present; the
	 * vehicle and driver rows get arrows and click tags.
	 */
	public final void addInfoViews(BWTriggerEvent triggerEvent)
	{
		// Trigger type
		addFragment(InfoItemFragment.create(getString(R.string.trigger_type), triggerEvent.getTypeString(this), "", InfoItemAccessory._none_));
		// Trigger date
		String tTime = triggerEvent.getTimeString(this);
		if (tTime != null)
		{
			addFragment(InfoItemFragment.create(getString(R.string.trigger_date), tTime, "", InfoItemAccessory._none_));
		}
		// Trigger vehicle
		BWVehicleIdentity vi = triggerEvent.getVehicleIdentity();
		if (vi != null)
		{
			addFragment(
					InfoItemFragment.create(getString(R.string.trigger_vehicle), vi.getLabelPlateExtIdString(this), CLICK_TAG_TRIGGER_WITH, InfoItemAccessory._arrow_));
		}
		// Trigger driver
		BWHumanIdentity hi = triggerEvent.getHumanIdentity();
		if (hi != null)
		{
			// The driver text starts empty, and bindPersonNames sets it once personal info is
			// available.
			InfoItemFragment itemDriver = InfoItemFragment.create(getString(R.string.trigger_driver), "", CLICK_TAG_TRIGGER_BY, InfoItemAccessory._arrow_);
			addFragmentWithTag(fragmentContainer.getId(), itemDriver, CLICK_TAG_TRIGGER_BY);
			// The id is cast to long so that it matches the LongSparseArray key that
			// bindPersonNames later looks up with hi.getId().
			identityKeys.put((long) hi.getId(), hi.getPrivateKeys());
		}
	}

	/**
	 * Feea video links come first, then the SmartWitness files of each request; every video is
	 * preceded by a 1dip spacer.
	 */
	public final void addVideoViews(BWTriggerEvent triggerEvent, BWFeeaEvent feeaEvent)
	{
		if (feeaEvent != null)
		{
			for (BWFeeaEventVideoLink link : feeaEvent.getVideoLinks())
			{
				String vURL = link.getVideoLink();
				// Only null is skipped here, so an empty link still gets a video row, unlike the
				// SmartWitness check below.
				if (vURL != null)
				{
					addFragment(SpacerFragment.newInstance(R.dimen.view_size_1_dip));
					VideoViewFragment videoViewFragment = new VideoViewFragment();
					Bundle args = new Bundle(1);
					args.putString("videoViewUrl", vURL);
					videoViewFragment.setArguments(args);
					addFragment(videoViewFragment);
				}
			}
		}
		for (BWSmartWitnessVideoRequest videoRequest : triggerEvent.getSmartWitnessVideoRequests())
		{
			for (BWSmartWitnessVideoFile videoFile : videoRequest.getSmartWitnessVideoFiles())
			{
				String vURL = videoFile.getVideoOverlayURL();
				// The overlay URL is preferred; for example, an empty overlay with a non-empty
				// file URL plays the file URL, and a file with both empty is skipped.
				if (TextUtils.isEmpty(vURL))
				{
					vURL = videoFile.getFileUrl();
				}
				if (!TextUtils.isEmpty(vURL))
				{
					addFragment(SpacerFragment.newInstance(R.dimen.view_size_1_dip));
					VideoViewFragment videoViewFragment = new VideoViewFragment();
					Bundle args = new Bundle(1);
					args.putString("videoViewUrl", vURL);
					videoViewFragment.setArguments(args);
					addFragment(videoViewFragment);
				}
			}
		}
	}

	public final void loadPersonalInfo()
	{
		// With no identities to resolve, the data-store query is skipped and binding runs at once
		// with an empty map.
		if (identityKeys.size() == 0)
		{
			bindPersonNames(getApplicationContext(), new LongSparseArray());
		}
		else
		{
			getDataStore().queryPersonalInfo(identityKeys, new CallbackDispatcher(12, this));
		}
	}

	/**
	 * Each driver row found by tag receives the matching person's name, or the NA string when the
	 * map has no entry for that identity id.
	 */
	public final void bindPersonNames(Context context, LongSparseArray personalInfo)
	{
		if (triggerEvent == null)
		{
			return;
		}
		String niString = context.getString(R.string.NA);
		// Any IllegalStateException thrown while binding is swallowed, so rows already bound keep
		// their text and the rest stay unchanged.
		try
		{
			InfoItemFragment itemDriver = (InfoItemFragment) getSupportFragmentManager().findFragmentByTag(CLICK_TAG_TRIGGER_BY);
			// findFragmentByTag gives null when the row was never added, so that row is skipped.
			if (itemDriver != null)
			{
				BWHumanIdentity hi = triggerEvent.getHumanIdentity();
				if (hi != null)
				{
					BWPersonalInfo pi = (BWPersonalInfo) personalInfo.get(hi.getId());
					if (pi == null)
					{
						itemDriver.postClickTagOnMainThread(niString);
					}
					else
					{
						itemDriver.postClickTagOnMainThread(pi.getNameString(context));
					}
				}
			}
			InfoItemFragment itemDriverFT = (InfoItemFragment) getSupportFragmentManager().findFragmentByTag(CLICK_TAG_TRIGGER_ASSIGNED);
			if (itemDriverFT != null)
			{
				if (fuelTransaction != null)
				{
					BWHumanIdentity hi = fuelTransaction.getAssignedIdentity();
					if (hi != null)
					{
						BWPersonalInfo pi = (BWPersonalInfo) personalInfo.get(hi.getId());
						if (pi == null)
						{
							itemDriverFT.postClickTagOnMainThread(niString);
						}
						else
						{
							itemDriverFT.postClickTagOnMainThread(pi.getNameString(context));
						}
					}
				}
			}
		}
		catch (IllegalStateException e)
		{
		}
	}

	/**
	 * Unknown tags fall through and do nothing; every screen opened here slides in from the right.
	 */
	@Override
	public final void onTagClicked(String tag)
	{
		// Show the identity
		Intent intent = null;
		Bundle bundle = null;
		switch (tag)
		{
			case CLICK_TAG_TRIGGER_ASSIGNED:
			{
				if (fuelTransaction != null)
				{
					BWHumanIdentity hi = fuelTransaction.getAssignedIdentity();
					if (hi != null)
					{
						intent = new Intent(this, IdentityHumanActivity.class);
						bundle = new Bundle();
						bundle.putString("KeyTitle", getResources().getString(R.string.trigger_assigned_driver));
						bundle.putParcelable("KeyHumanIdentity", new ParcelableHumanIdentity(hi));
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
					}
				}
				break;
			}
			case CLICK_TAG_TRIGGER_BY:
			{
				if (triggerEvent != null)
				{
					BWHumanIdentity hi = triggerEvent.getHumanIdentity();
					if (hi != null)
					{
						intent = new Intent(this, IdentityHumanActivity.class);
						bundle = new Bundle();
						bundle.putString("KeyTitle", getResources().getString(R.string.trigger_driver));
						bundle.putParcelable("KeyHumanIdentity", new ParcelableHumanIdentity(hi));
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
					}
				}
				break;
			}
			case CLICK_TAG_TRIGGER_WITH:
			{
				if (triggerEvent == null)
				{
					return;
				}
				intent = new Intent(this, IdentityVehicleActivity.class);
				bundle = new Bundle();
				BWVehicleIdentity vi = triggerEvent.getVehicleIdentity();
				// A vehicle id of zero or less opens nothing, even though the row was tappable.
				if (vi == null || vi.getId() <= 0)
				{
					return;
				}
				bundle.putParcelable("KeyVehicleIdentity", new ParcelableVehicleIdentity(vi));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				break;
			}
			case CLICK_TAG_FEEA_RAW_DATA:
			{
				if (feeaEvent == null)
				{
					break;
				}
				String data = feeaEvent.getEventData();
				// Null or empty event data opens no raw-data screen.
				if (TextUtils.isEmpty(data))
				{
					break;
				}
				intent = new Intent(this, FeeaEventRawDataActivity.class);
				bundle = new Bundle();
				bundle.putString("TEXT_DATA", data);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				break;
			}
		}
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		// Reverses the slide animation used when screens are opened from here.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
