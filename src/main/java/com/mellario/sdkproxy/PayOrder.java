/*
 * Immutable order the game passes to SdkProxy.pay. Its fields are copied into the payment SDK's
 * own order, with price becoming payAmount.
 */
package com.mellario.sdkproxy;

/**
 * 游戏的计费订单
 */
public class PayOrder {
	public final String title;
	public final int price;
	public final String tradeCode;
	public final String description;
	public final String notifyUrl;

	public PayOrder(String title, int price, String tradeCode, String description, String notifyUrl) {
		this.title = title;
		this.price = price;
		this.tradeCode = tradeCode;
		this.description = description;
		this.notifyUrl = notifyUrl;
	}
}
