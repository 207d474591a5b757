/*
 * Reflects over every nested class of R and every static int in it, asserting that Resources names
 * each id as package:type/name; a failure message names the constant.
 */
package com.garmetro.jsypj;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Every constant of the committed R names a resource of that type and name with that id. */
@RunWith(RobolectricTestRunner.class)
public class RTest {

	@Test
	public void everyIdOfRIsTheResourceOfItsName() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				int id = field.getInt(null);
				assertEquals(type.getSimpleName() + "." + field.getName(),
						"com.garmetro.jsypj:" + type.getSimpleName() + "/" + field.getName(), res.getResourceName(id));
				checked++;
			}
		}
		// The fixed total of 492 makes an added or dropped constant fail as well.
		assertEquals(492, checked);
	}
}
