/*
 * Holds one recharge order id string, read and written through a single getter and setter.
 */
package com.lanritro.model;

public class GetTransactionStatusInputModel {
	
	private String rechargeOrderId;

	public String getRechargeOrderId() {
		return rechargeOrderId;
	}

	public void setRechargeOrderId(String rechargeOrderId) {
		this.rechargeOrderId = rechargeOrderId;
	}
	
	

}
