/*
 * Passes RequestMessageListProtocol two raw replies, a success with a data array and a failure
 * with a status message. It checks the messages the protocol posts to a main-looper handler.
 */
package com.tortavan.etaoke.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tortavan.etaoke.model.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A Gson-parsed response lands in its model with every key read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListParseTest {

	@Test
	@SuppressWarnings("unchecked")
	public void messageListIsParsedIntoBeansAndFailureCarriesTheMessage() {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) keeps a copy, because the platform recycles the original
				// after handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		RequestMessageListProtocol protocol = new RequestMessageListProtocol(RuntimeEnvironment.getApplication(), handler);
		protocol.onParseResponse("{\"status_code\":1,\"data\":[{\"message_no\":7,\"title\":\"新功能\","
				+ "\"time\":\"2024-05-06 07:08:09\",\"content\":\"正文\",\"is_read\":0}]}");
		protocol.onParseResponse("{\"status_code\":0,\"status_message\":\"无权限\"}");
		// The posted messages are handled only when the main looper is idled here, and they arrive
		// in posting order.
		shadowOf(Looper.getMainLooper()).idle();

		// The success message carries the list of beans as obj. Each key in the data object is
		// checked against its getter.
		assertEquals(RequestMessageListProtocol.REQUEST_LIST_SUCCESS, got.get(0).what);
		MessageBean bean = ((List<MessageBean>) got.get(0).obj).get(0);
		assertEquals(7, bean.getMessage_no());
		assertEquals("新功能", bean.getTitle());
		assertEquals("2024-05-06 07:08:09", bean.getTime());
		assertEquals("正文", bean.getContent());
		assertEquals(0, bean.getIs_read());
		// The failure message carries status_message as its obj.
		assertEquals(RequestMessageListProtocol.REQUEST_LIST_FAIL, got.get(1).what);
		assertEquals("无权限", got.get(1).obj);
	}
}
