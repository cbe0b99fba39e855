/*
 * Holds one identity field as a config id plus a string value. The value can be read as text, as a
 * Date or as epoch milliseconds. A single static formatter shared by all instances parses and
 * writes the ISO-like UTC pattern. getTimeStampValue builds on getDateValue, which tries a numeric
 * parse before the pattern. The Long constructor writes values through the same formatter, so
 * getDateValue can read them back.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLIdentityField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BWIdentityField {

	private static SimpleDateFormat dateFormat;
	static {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// The trailing Z marks UTC, so the pattern reads and writes UTC
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public BWIdentityField(TLIdentityField field)
	{
		super();
		this.identityFieldConfigId = field.IdentityFieldConfigId();
		this.value = field.Value();
	}

	public Date getDateValue() {
		// A positive number is taken as epoch millis, anything else as a formatted date
		try {
			// A string such as "0" or "-5" parses as a number but is not positive, so it falls
			// through to the pattern parse. That parse fails, and the method returns null.
			long date = Long.parseLong(value);
			if (date > 0)
				return new Date(date);
		} catch (NumberFormatException e) {

		}
		try {
			return dateFormat.parse(value);
		} catch (ParseException e) {

		}
		return null;

	}

	public int getIdentityFieldConfigId() {
		return identityFieldConfigId;
	}

	public String getStringValue() {
		return value;
	}

	/**
	 * Returns 0 whenever getDateValue cannot produce a date, so 0 here also means the value is
	 * unparseable.
	 */
	public long getTimeStampValue() {
		Date date = getDateValue();
		if (date!=null)
			return date.getTime();
		return 0;
	}
	public int identityFieldConfigId;
	public String value;

	public BWIdentityField(int identityFieldConfigId,String value) {
		super();
		this.identityFieldConfigId = identityFieldConfigId;
		this.value = value;
	}

	/**
	 * The timestamp is stored as pattern text, not as digits. getDateValue then reads it through
	 * the second parse.
	 */
	public BWIdentityField(int identityFieldConfigId,Long timeStamp) {
		super();
		this.identityFieldConfigId = identityFieldConfigId;
		this.value = dateFormat.format(timeStamp);
	}
}
