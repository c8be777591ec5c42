/*
 * Plain holder pairing a SKU with its price text, micro-price and currency code.
 */
package com.briradex.engine.orm;

public class PriceGpSkuWrapper {
	
	public String sku;
	public long microPrice;
	public String price;
	public String currencyCode;

}
