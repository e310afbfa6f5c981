/*
 * Walks one queued order through CacheDB under Robolectric: addCache must return a positive id,
 * reads must show the stored JSON with type 0, updateCacheType sets type 1 and keeps the reply as
 * tzx, and delCache leaves no rows.
 */
package com.tortavan.etaoke.tzx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Orders waiting for the cashier box are kept in the events table until the box has them.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheDBTest {

	@Test
	public void queuedOrderIsKeptMarkedSentAndRemoved() {
		Context cx = RuntimeEnvironment.getApplication();
		CacheDB db = new CacheDB();
		int id = (int) db.addCache(cx, 42, "{\"etsOrderNo\":\"A1\"}");
		assertTrue(id > 0);

		// A fresh CacheDB instance must still find the row, so rows persist in the database rather
		// than in the object.
		List<CacheVO> rows = new CacheDB().getCache(cx, -1, 42);
		assertEquals(1, rows.size());
		assertEquals("{\"etsOrderNo\":\"A1\"}", rows.get(0).getContent());
		assertEquals(0, rows.get(0).getType());

		assertTrue(db.updateCacheType(cx, id, 1, "{\"body\":\"ok\"}"));
		CacheVO sent = db.getCache(cx, id).get(0);
		assertEquals(1, sent.getType());
		assertEquals("{\"body\":\"ok\"}", sent.getTzx());

		assertTrue(db.delCache(cx, id));
		assertEquals(0, db.getCache(cx).size());
	}
}
