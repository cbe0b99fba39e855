/*
 * Lists vehicle actions grouped by organization: each linked organization gets a section header
 * when it has a default-vehicle row, a create-vehicle row, or both. Every row tag carries its
 * organization id after a hyphen. onTagClicked parses that id back, looks up the organization name
 * and launches a selection or creation screen through one of two result launchers. An empty header
 * is appended after the last organization.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import app.fleet.ServiceRegistry;

import androidx.activity.result.contract.ActivityResultContracts;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.InfoItemFragment;
import com.tourmalinelabs.TLFleet.R;

import java.util.ArrayList;

import base.BaseFragmentActivity;
import base.CallbackDispatcher;

import managers.OrganizationManager;
import managers.VehicleManager;

import ui.InfoItemAccessory;
import ui.NavigationListener;

import app.job.detail.SectionHeaderFragment;

import fragments.ToolbarFragment;
import fragments.VehicleSearchType;

import callbacks.ListenerDispatcher;

public class VehiclesActivity extends BaseFragmentActivity implements NavigationListener
{
	public static final int REQUEST_NONE = 0;
	private static final String CLICK_TAG_DEFAULT_VEHICLE = "CLICK_TAG_DEFAULT_VEHICLE";
	private static final String CLICK_TAG_CREATE_VEHICLE = "CLICK_TAG_CREATE_VEHICLE";
	private static final String CLICK_TAG_SCAN_VEHICLE = "CLICK_TAG_SCAN_VEHICLE";
	/**
	 * Both launchers are registered at field initialisation, which satisfies the AndroidX rule
	 * that result launchers be registered before the activity is started; results go to the given
	 * dispatchers.
	 */
	public final ActivityResultLauncher<Intent> defaultVehicleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher(14, this));

	public final ActivityResultLauncher<Intent> createVehicleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ListenerDispatcher(4, this));

	@Override
	public final void onContentReady()
	{
	}

	@Override
	public final void onSessionReady(ServiceRegistry session)
	{
		OrganizationManager organizationManager = (OrganizationManager) session.getService(2);
		VehicleManager vehicleManager = (VehicleManager) session.getService(23);
		setupToolbar();
		String title = getResources().getString(R.string.Vehicles);
		ToolbarFragment toolbarFragment = new ToolbarFragment();
		Bundle args = new Bundle();
		args.putString("KEY_TEXT", title);
		args.putString("KEY_SUB_TEXT", null);
		args.putBoolean("KEY_BACK_BUTTON", true);
		args.putInt("KEY_LEFT_DRAWABLE", 0);
		args.putInt("KEY_RIGHT_DRAWABLE", 0);
		args.putString("KEY_LEFT_TEXT", null);
		args.putString("KEY_RIGHT_TEXT", null);
		toolbarFragment.setArguments(args);
		setToolbarFragment(toolbarFragment);
		clearContent();
		BWOrganization organization;
		ArrayList<BWOrganization> linkedOrganizations = (ArrayList<BWOrganization>) organizationManager.getOrganizations();
		for (int i = 0; i < linkedOrganizations.size(); i++)
		{
			organization = linkedOrganizations.get(i);
			final int organizationId = organization.getId();

			BWClientConfig clientConfig = vehicleManager.getClientConfig();
			// A default-vehicle row needs a client config, the config's per-organization flag, and
			// an account state that is not restricted.
			final boolean showDefaultVehicle = clientConfig != null && clientConfig
					.showDefaultVehicle(organizationId) && !vehicleManager.accountState.isRestricted();
			final boolean canAddVehicle = vehicleManager.canCreateVehicle(organizationId);

			// An organization with neither row gets no header and so does not appear at all.
			if (showDefaultVehicle || canAddVehicle)
			{
				addFragment(SectionHeaderFragment.newInstance(organization.getName()));
			}
			if (showDefaultVehicle)
			{
				BWVehicleIdentity defaultVehicle = getCache().getDefaultVehicle(organizationId);
				// The id is appended after a hyphen; for example, organization 42 gives
				// "CLICK_TAG_DEFAULT_VEHICLE-42", which onTagClicked splits back into 42.
				String tag = CLICK_TAG_DEFAULT_VEHICLE + "-" + organizationId;

				InfoItemFragment itemDefaultVehicle = InfoItemFragment.createWithArguments(
						getString(R.string.Default_vehicle),
						defaultVehicle == null ? getString(R.string.none) : defaultVehicle.getLabelPlateExtIdString(this),
						tag, InfoItemAccessory._arrow_, R.color.dark_gray, R.color.dark_gray, R.color.white, "", "", 0);
				addFragmentWithTag(fragmentContainer.getId(), itemDefaultVehicle, tag);
			}
			if (canAddVehicle)
			{
				String tag = CLICK_TAG_CREATE_VEHICLE + "-" + organizationId;
				InfoItemFragment itemCreateVehicle = InfoItemFragment.createWithArguments(
						getString(R.string.create_vehicle), "", tag, InfoItemAccessory._arrow_, R.color.blue, R.color.dark_gray,
						R.color.white, "", "", 0);
				addFragmentWithTag(fragmentContainer.getId(), itemCreateVehicle, tag);
			}
		}
		addFragment(SectionHeaderFragment.newInstance(""));
	}

	@Override
	public final void onNavigationBack()
	{
		onBackPressed();
	}

	@Override
	public final void onTagClicked(String tag)
	{

		// The tag constants contain only underscores, so the first hyphen is the separator. A tag
		// without one gives -1 here, substring(0) then returns the whole tag, parseInt throws, and
		// the id stays 0.
		int orgIndex = tag.indexOf("-");
		int organizationId = 0;
		try
		{
			organizationId = Integer.parseInt(tag.substring(orgIndex + 1));
		}
		catch (NumberFormatException e)
		{
		}
		// An id of 0 means parsing failed, and the tap is ignored.
		if (organizationId == 0)
		{
			return;
		}
		String organizationName = getDataStore().getOrganizationName(organizationId);
		// Formatted even when the name is null, but only stored in the bundle when the name is
		// non-null.
		String subtext = getString(R.string.for_, organizationName);

		Intent intent;
		Bundle bundle;
		if (tag.startsWith(CLICK_TAG_DEFAULT_VEHICLE + "-"))
		{
			intent = new Intent(this, SelectVehiclesActivity.class);
			bundle = new Bundle();
			// KEY_ORG_ID is stored as a long in this branch but as an int in the create branches,
			// so a reader must use the getter that matches the branch.
			bundle.putLong("KEY_ORG_ID", organizationId);
			// The current default is passed as the preselected entry, and the list is empty when
			// no default exists.
			ArrayList<BWVehicleIdentity> selectedIdentities = new ArrayList<>();
			BWVehicleIdentity defaultVehicleIdentity = getCache().getDefaultVehicle(organizationId);
			if (defaultVehicleIdentity != null)
			{
				selectedIdentities.add(defaultVehicleIdentity);
			}
			bundle.putSerializable("KEY_IDENTITIES", selectedIdentities);
			if (organizationName != null)
			{
				bundle.putString("KEY_SUBTITLE", subtext);
			}
			bundle.putInt("KEY_SEARCH_TYPE", VehicleSearchType.single.ordinal());
			bundle.putString("KEY_CONFIRMATION_CHANGE", getString(R.string.confirm_default_vehicle_change));
			bundle.putString("KEY_CONFIRMATION_REMOVE", getString(R.string.confirm_default_vehicle_remove));
			intent.putExtras(bundle);
			defaultVehicleLauncher.launch(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
		else if (tag.startsWith(CLICK_TAG_CREATE_VEHICLE + "-"))
		{
			intent = new Intent(this, CreateVehicleActivity.class);
			bundle = new Bundle();
			bundle.putInt("KEY_ORG_ID", organizationId);
			if (organizationName != null)
			{
				bundle.putString("KEY_SUBTITLE", subtext);
			}
			intent.putExtras(bundle);
			createVehicleLauncher.launch(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
		else if (tag.startsWith(CLICK_TAG_SCAN_VEHICLE + "-"))
		{
			intent = new Intent(this, CreateVehicleActivity.class);
			bundle = new Bundle();
			bundle.putInt("KEY_ORG_ID", organizationId);
			if (organizationName != null)
			{
				bundle.putString("KEY_SUBTITLE", subtext);
			}
			// Identical to the create branch apart from this extra flag; both share
			// createVehicleLauncher.
			bundle.putBoolean("KEY_SHOW_SCAN_AT_LAUNCH", true);
			intent.putExtras(bundle);
			createVehicleLauncher.launch(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		// Reverses the slide animation used when the selection and creation screens are opened.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
