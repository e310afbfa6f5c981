package com.tortavan.etaoke.model;

/**
 * 收款方式（Gson）：与堂食收款方式同为 payment_id / payment_name
 */
public class ReceiptEnterInfo extends InsideReceiptWay {
}
