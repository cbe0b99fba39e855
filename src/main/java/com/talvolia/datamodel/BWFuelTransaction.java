/*
 * Turns an API fuel transaction into a model. The model holds cost, currency, fuel volume, the
 * identities involved, location, the reported station, and transaction times with their time zone.
 * The constructor wraps nested API objects in BWHumanIdentity, BWCurrency and BWVehicleIdentity,
 * and stores null when the source has none. The Context-taking getters build display text from
 * these fields: a cost with currency decimals, a volume with one decimal, a time in the stored
 * zone, and a vehicle label. The time and vehicle getters fall back to the NA resource string.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.apis.objects.TLFuelTransaction;
import com.tourmalinelabs.TLFleet.R;

import java.util.Locale;
import java.util.TimeZone;

import util.DateFormatter;

public class BWFuelTransaction
{

	/**
	 * The index is used only for the vehicle identity. Each of the three nested objects is null
	 * when the source field is null.
	 */
	public BWFuelTransaction(TLFuelTransaction fuelTransaction, final int index)
	{
		super();
		this.assignedIdentity = fuelTransaction.AssignedIdentity() == null ? null : new BWHumanIdentity(fuelTransaction.AssignedIdentity());
		this.costTotal = fuelTransaction.CostTotal();
		this.currency = fuelTransaction.CostCurrency() == null ? null : new BWCurrency(fuelTransaction.CostCurrency());
		this.fuelLevelChangeLiters = fuelTransaction.FuelLevelChangeLiters();
		this.fuelUnit = fuelTransaction.FuelUnit();
		this.identityHuman = fuelTransaction.IdentityHuman() == null ? null : new BWHumanIdentity(fuelTransaction.IdentityHuman());
		this.vehicleIdentity = fuelTransaction.IdentityVehicle() == null ? null : new BWVehicleIdentity(fuelTransaction.IdentityVehicle(), index);
		this.lat = fuelTransaction.Lat();
		this.lng = fuelTransaction.Lng();
		this.reportedFuelingStationAddress = fuelTransaction.ReportedFuelingStationAddress();
		this.reportedFuelingStationName = fuelTransaction.ReportedFuelingStationName();
		this.timeOfTransactionLocal = fuelTransaction.TimeOfTransactionLocal();
		this.timeOfTransactionUTC = fuelTransaction.TimeOfTransactionUTC();
		this.timeZone = fuelTransaction.TimeZone();
	}

	public BWHumanIdentity getAssignedIdentity()
	{
		return assignedIdentity;
	}

	public String getCostString(final Context context)
	{
		// The number of decimals comes from the currency's minor unit. A minor unit of 2 builds
		// "%s %.2f %s", so a cost total of 12.5 prints as the symbol, "12.50" and the alphabetic
		// code. Locale.US keeps '.' as the decimal separator on every device.
		final String format = "%s %." + currency.getMinorUnit() + "f %s";
		return String.format(Locale.US, format, currency.getSymbol(), costTotal, currency.getCodeAlphabetic());
	}

	public double getCostTotal()
	{
		return costTotal;
	}

	public BWCurrency getCurrency()
	{
		return currency;
	}

	public double getFuelLevelChangeLiters()
	{
		return fuelLevelChangeLiters;
	}

	public String getFuelUnit()
	{
		return fuelUnit;
	}

	public String getFuelVolumeString(final Context context)
	{
		// Always prints one decimal followed by fuelUnit, so 40.26 becomes "40.3". Locale.US fixes
		// the decimal separator.
		return String.format(Locale.US, "%.1f %s", fuelLevelChangeLiters, fuelUnit);
	}

	public BWHumanIdentity getIdentityHuman()
	{
		return identityHuman;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lng;
	}

	public String getReportedFuelingStationAddress()
	{
		return reportedFuelingStationAddress;
	}

	public String getReportedFuelingStationName()
	{
		return reportedFuelingStationName;
	}

	public long getTimeOfTransactionLocal()
	{
		return timeOfTransactionLocal;
	}

	/**
	 * Formats the UTC time, not the local one, in the stored time zone. A value of 0 means no time
	 * and yields the NA resource string instead of a date.
	 */
	public String getTimeOfTransactionString(final Context context)
	{
		final long time = getTimeOfTransactionUTC();
		if (time == 0)
			return context.getString(R.string.NA);
		return DateFormatter.formatTime(context, time, getTimeZone(), true);
	}

	public long getTimeOfTransactionUTC()
	{
		return timeOfTransactionUTC;
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public BWVehicleIdentity getVehicleIdentity()
	{
		return vehicleIdentity;
	}

	/**
	 * When there is no vehicle identity, the method returns the NA resource string. Otherwise the
	 * text comes from the identity's label, plate and external-id string.
	 */
	public String getVehicleString(final Context context)
	{
		if (vehicleIdentity != null)
		{
			return vehicleIdentity.getLabelPlateExtIdString(context);
		} else
		{
			return context.getString(R.string.NA);
		}
	}

	private final BWHumanIdentity assignedIdentity;
	private final double costTotal;
	private final BWCurrency currency;
	private final double fuelLevelChangeLiters;
	private final String fuelUnit;
	private final BWHumanIdentity identityHuman;
	private final BWVehicleIdentity vehicleIdentity;
	private final double lat;
	private final double lng;
	private final String reportedFuelingStationAddress;
	private final String reportedFuelingStationName;
	private final long timeOfTransactionLocal;
	private final long timeOfTransactionUTC;
	private final TimeZone timeZone;

	/**
	 * Copies field values only. The identities and the currency are shared with the source, not
	 * duplicated.
	 */
	public BWFuelTransaction(BWFuelTransaction that)
	{
		super();
		this.assignedIdentity = that.assignedIdentity;
		this.costTotal = that.costTotal;
		this.currency = that.currency;
		this.fuelLevelChangeLiters = that.fuelLevelChangeLiters;
		this.fuelUnit = that.fuelUnit;
		this.identityHuman = that.identityHuman;
		this.vehicleIdentity = that.vehicleIdentity;
		this.lat = that.lat;
		this.lng = that.lng;
		this.reportedFuelingStationAddress = that.reportedFuelingStationAddress;
		this.reportedFuelingStationName = that.reportedFuelingStationName;
		this.timeOfTransactionLocal = that.timeOfTransactionLocal;
		this.timeOfTransactionUTC = that.timeOfTransactionUTC;
		this.timeZone = that.timeZone;
	}

}
