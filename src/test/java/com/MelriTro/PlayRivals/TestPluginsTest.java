/*
 * Checks that the static and instance methods of TestPlugins each return a fixed string or number.
 */
package com.MelriTro.PlayRivals;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TestPluginsTest {

    @Test
    public void returnsTheFixedValues() {
        assertEquals("Static String", TestPlugins.ReturnString());
        // Each instance call uses a fresh object, so the expected values depend on no setup or
        // shared state.
        assertEquals("Instance String", new TestPlugins().ReturnInstanceString());
        assertEquals(92, TestPlugins.ReturnInt());
        assertEquals(9999, new TestPlugins().ReturnInstanceInt());
    }
}
