package com.torsato.channel.ysdk.common;

import com.torsato.bean.OrderInfo;

/**
 * Carries the order for PayRunnable; orderInfo must be set before run, since its goodsId is read.
 */
public class PayBean {
	
	private String orderId;
	private OrderInfo orderInfo;
	
	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}
	/**
	 * @return the orderInfo
	 */
	public OrderInfo getOrderInfo() {
		return orderInfo;
	}
	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	/**
	 * @param orderInfo the orderInfo to set
	 */
	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
}
