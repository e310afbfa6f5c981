/*
 * Reply data for a balance query or payment: adds a currency and an account balance, both kept as
 * strings, to the fields inherited from HttpRequstResult.
 */
package cn.zenvavan.pos.sdk.util;

/**
 * 余额查询/消费的应答
 */
public class CheckBalanceResult extends HttpRequstResult {
	private String currency;
	private String accountBalance;

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
}
