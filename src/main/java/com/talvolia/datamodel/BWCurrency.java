/*
 * Keeps a fixed copy of one currency taken from an API currency object. The constructor reads the
 * id, the alphabetic and numeric codes, the name, the symbol and the minor unit once, and each
 * getter returns one of them.
 */
package com.talvolia.datamodel;

import com.mivaren.apis.objects.TLCurrency;

public class BWCurrency
{

	public BWCurrency(TLCurrency bwCurrency)
	{
		super();
		id = bwCurrency.Id();
		codeAlphabetic = bwCurrency.CodeAlphabetic();
		codeNumeric = bwCurrency.CodeNumeric();
		name = bwCurrency.Name();
		symbol = bwCurrency.Symbol();
		minorUnit = bwCurrency.MinorUnit();
	}

	public String getCodeAlphabetic()
	{
		return codeAlphabetic;
	}

	public String getCodeNumeric()
	{
		return codeNumeric;
	}

	public long getId()
	{
		return id;
	}

	/**
	 * The minor unit sets how many decimals BWFuelTransaction prints for a cost: 2 turns 12.5 into
	 * "12.50".
	 */
	public int getMinorUnit()
	{
		return minorUnit;
	}

	public String getName()
	{
		return name;
	}

	public String getSymbol()
	{
		return symbol;
	}

	private final long id;
	private final String codeAlphabetic;
	private final String codeNumeric;
	private final String name;
	private final String symbol;
	private final int minorUnit;

	/**
	 * Copies each field from another instance. Every field is final, so the copy and its source
	 * always hold equal values.
	 */
	public BWCurrency(BWCurrency that)
	{
		id = that.id;
		codeAlphabetic = that.codeAlphabetic;
		codeNumeric = that.codeNumeric;
		name = that.name;
		symbol = that.symbol;
		minorUnit = that.minorUnit;
	}

}
